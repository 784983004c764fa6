// Stand-in for the Radaee PDF library, built on Apache PDFBox: a PDF document, opened from a
// stream or created and saved to a file.
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * All methods lock the document, so that a page may be rendered on a background thread while
 * the UI thread uses the same document.
 */
public class Document
{
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** Byte source of OpenStream. */
	public interface PDFStream
	{
		boolean open(String path);
		void close();
		boolean writeable();
		int get_size();
		int read(byte[] buf);
		int write(byte[] buf);
		void seek(int pos);
		int tell();
	}

	/** An image added to the document, ready to be placed on a page. */
	public static class DocImage
	{
		final PDImageXObject image;

		DocImage(PDImageXObject image)
		{
			this.image = image;
		}
	}

	/** A graphics state (alpha values) added to the document. */
	public static class DocGState
	{
		final PDExtendedGraphicsState state = new PDExtendedGraphicsState();

		/** Fill alpha, 0 to 255. */
		public void SetFillAlpha(int alpha)
		{
			state.setNonStrokingAlphaConstant(Math.max(0, Math.min(255, alpha)) / 255f);
		}

		/** Stroke alpha, 0 to 255. */
		public void SetStrokeAlpha(int alpha)
		{
			state.setStrokingAlphaConstant(Math.max(0, Math.min(255, alpha)) / 255f);
		}
	}

	PDDocument m_doc;
	private String m_path;

	/**
	 * Reads the whole stream from its start and opens the PDF in it. Returns 0 when opened, -1
	 * when the password is wrong, -3 when the bytes are not a readable PDF, -10 when the stream
	 * gives no bytes.
	 */
	public synchronized int OpenStream(PDFStream stream, String password)
	{
		Close();
		if (stream == null)
			return -10;
		stream.seek(0);
		int size = stream.get_size();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(size, 0));
		byte[] buf = new byte[65536];
		while (bytes.size() < size) {
			byte[] chunk = size - bytes.size() < buf.length ? new byte[size - bytes.size()] : buf;
			int n = stream.read(chunk);
			if (n <= 0)
				break;
			bytes.write(chunk, 0, n);
		}
		if (bytes.size() == 0)
			return -10;
		try {
			m_doc = Loader.loadPDF(bytes.toByteArray(), password == null ? "" : password);
			return 0;
		}
		catch (InvalidPasswordException e) {
			return -1;
		}
		catch (Exception e) {
			return -3;
		}
	}

	/** Starts a new empty document that Save writes to path. 0 when the folder of path exists. */
	public synchronized int Create(String path)
	{
		Close();
		File parent = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
		if (parent == null || !parent.isDirectory())
			return -10;
		m_doc = new PDDocument();
		m_path = path;
		return 0;
	}

	/** No cache file is needed. */
	public void SetCache(String path)
	{
	}

	public synchronized int GetPageCount()
	{
		return m_doc == null ? 0 : m_doc.getNumberOfPages();
	}

	/** The page at index, or null when there is none. */
	public synchronized Page GetPage(int index)
	{
		if (m_doc == null || index < 0 || index >= m_doc.getNumberOfPages())
			return null;
		return new Page(this, m_doc.getPage(index));
	}

	/** Width of the page's media box in points, 0 when there is no such page. */
	public synchronized float GetPageWidth(int index)
	{
		if (m_doc == null || index < 0 || index >= m_doc.getNumberOfPages())
			return 0;
		return m_doc.getPage(index).getMediaBox().getWidth();
	}

	/** Height of the page's media box in points, 0 when there is no such page. */
	public synchronized float GetPageHeight(int index)
	{
		if (m_doc == null || index < 0 || index >= m_doc.getNumberOfPages())
			return 0;
		return m_doc.getPage(index).getMediaBox().getHeight();
	}

	/** Inserts a blank page of w x h points at index (appended when index is past the end). */
	public synchronized Page NewPage(int index, float w, float h)
	{
		if (m_doc == null)
			return null;
		PDPage page = new PDPage(new PDRectangle(w, h));
		PDPageTree pages = m_doc.getPages();
		if (index >= 0 && index < pages.getCount())
			pages.insertBefore(page, pages.get(index));
		else
			pages.add(page);
		return new Page(this, page);
	}

	/** The JPEG file at path as a document image, or null when it cannot be read. */
	public synchronized DocImage NewImageJPEG(String path)
	{
		if (m_doc == null || path == null)
			return null;
		try (InputStream in = new FileInputStream(path)) {
			return new DocImage(JPEGFactory.createFromStream(m_doc, in));
		}
		catch (Exception e) {
			return null;
		}
	}

	public synchronized DocGState NewGState()
	{
		return m_doc == null ? null : new DocGState();
	}

	/** Sets an information entry: Title, Author, Subject, Keywords, Creator, Producer, or a custom one. */
	public synchronized boolean SetMeta(String tag, String value)
	{
		if (m_doc == null || tag == null)
			return false;
		PDDocumentInformation info = m_doc.getDocumentInformation();
		switch (tag) {
			case "Title": info.setTitle(value); break;
			case "Author": info.setAuthor(value); break;
			case "Subject": info.setSubject(value); break;
			case "Keywords": info.setKeywords(value); break;
			case "Creator": info.setCreator(value); break;
			case "Producer": info.setProducer(value); break;
			default: info.setCustomMetadataValue(tag, value); break;
		}
		return true;
	}

	/** Writes a created document to its Create path. */
	public synchronized boolean Save()
	{
		if (m_doc == null || m_path == null)
			return false;
		try {
			m_doc.save(new File(m_path));
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/** Releases the document; safe to call more than once. The stream is left to its owner. */
	public synchronized void Close()
	{
		if (m_doc != null) {
			try {
				m_doc.close();
			}
			catch (Exception e) {
			}
		}
		m_doc = null;
		m_path = null;
	}
}
