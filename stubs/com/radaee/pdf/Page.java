// Stand-in for the Radaee PDF library, built on Apache PDFBox: one page of a Document.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Page
{
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** An image placed in the page's resources. */
	public static class ResImage
	{
		final PDImageXObject image;

		ResImage(PDImageXObject image)
		{
			this.image = image;
		}
	}

	/** A graphics state placed in the page's resources. */
	public static class ResGState
	{
		final PDExtendedGraphicsState state;

		ResGState(PDExtendedGraphicsState state)
		{
			this.state = state;
		}
	}

	private final Document m_owner;
	private final PDDocument m_doc;
	private PDPage m_page;

	Page(Document owner, PDPage page)
	{
		m_owner = owner;
		m_doc = owner.m_doc;
		m_page = page;
	}

	/** True while the page is open and its document is still the one it came from. */
	private boolean alive()
	{
		return m_page != null && m_owner.m_doc == m_doc;
	}

	/**
	 * Renders the page into the bitmap, on white. The matrix maps PDF user space to bitmap
	 * pixels: Matrix(1, -1, 0, h) is the page at 72 dpi with its top on row 0.
	 */
	public boolean RenderToBmp(Bitmap bmp, Matrix mat)
	{
		if (bmp == null || mat == null)
			return false;
		synchronized (m_owner) {
			if (!alive())
				return false;
			try {
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setBackground(Color.WHITE);
				g.clearRect(0, 0, w, h);
				// PDFBox draws at scale 1 with (x, y) -> (x - llx, ury - y); undoing that and
				// applying the matrix gives (u, v) -> (a * (u + llx) + e, d * (ury - v) + f).
				PDRectangle crop = m_page.getCropBox();
				g.setTransform(new AffineTransform(mat.a, 0, 0, -mat.d,
						mat.a * crop.getLowerLeftX() + mat.e, mat.d * crop.getUpperRightY() + mat.f));
				new PDFRenderer(m_doc).renderPageToGraphics(m_doc.getPages().indexOf(m_page), g, 1, 1);
				g.dispose();
				int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
				if (bmp.isMutable())
					bmp.setPixels(pixels, 0, w, 0, 0, w, h);
				else
					setPixelsOfAnyBitmap(bmp, pixels, w, h);
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * The library's native code writes into any bitmap, while Bitmap.setPixels refuses an immutable
	 * one (a page decoded from a JPEG); Bitmap's own native setter writes it as that code would.
	 */
	private static void setPixelsOfAnyBitmap(Bitmap bmp, int[] pixels, int w, int h) throws Exception
	{
		java.lang.reflect.Method set = Bitmap.class.getDeclaredMethod("nativeSetPixels", long.class, int[].class,
				int.class, int.class, int.class, int.class, int.class, int.class);
		set.setAccessible(true);
		set.invoke(null, bmp.getNativeInstance(), pixels, 0, w, 0, 0, w, h);
	}

	public ResImage AddResImage(Document.DocImage img)
	{
		return img == null || !alive() ? null : new ResImage(img.image);
	}

	public ResGState AddResGState(Document.DocGState gs)
	{
		return gs == null || !alive() ? null : new ResGState(gs.state);
	}

	/** Appends the content's operations to the page's content stream. */
	public boolean AddContent(PageContent content, boolean flush)
	{
		if (content == null)
			return false;
		synchronized (m_owner) {
			if (!alive())
				return false;
			try (PDPageContentStream cs = new PDPageContentStream(m_doc, m_page,
					PDPageContentStream.AppendMode.APPEND, true, true)) {
				for (PageContent.Op op : content.ops)
					op.apply(cs);
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}
	}

	public void Close()
	{
		m_page = null;
	}
}
