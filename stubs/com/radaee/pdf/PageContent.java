// Stand-in for the Radaee PDF library, built on Apache PDFBox: drawing operations for a page.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Records operations; Page.AddContent replays them into the page's content stream. */
public class PageContent
{
	interface Op
	{
		void apply(PDPageContentStream cs) throws IOException;
	}

	List<Op> ops = new ArrayList<>();

	public void Create()
	{
		ops = new ArrayList<>();
	}

	public void GSSave()
	{
		ops.add(PDPageContentStream::saveGraphicsState);
	}

	public void GSRestore()
	{
		ops.add(PDPageContentStream::restoreGraphicsState);
	}

	public void GSSet(Page.ResGState gs)
	{
		if (gs != null)
			ops.add(cs -> cs.setGraphicsStateParameters(gs.state));
	}

	/** Concatenates the matrix to the current one (values are copied now). */
	public void GSSetMatrix(Matrix mat)
	{
		if (mat == null)
			return;
		org.apache.pdfbox.util.Matrix m = new org.apache.pdfbox.util.Matrix(mat.a, 0, 0, mat.d, mat.e, mat.f);
		ops.add(cs -> cs.transform(m));
	}

	/** Draws the image over the unit square of the current matrix, as PDF does. */
	public void DrawImage(Page.ResImage img)
	{
		if (img != null)
			ops.add(cs -> cs.drawImage(img.image, 0, 0, 1, 1));
	}

	public void Destroy()
	{
		ops.clear();
	}
}
