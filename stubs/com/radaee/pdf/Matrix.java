// Stand-in for the Radaee PDF library, built on Apache PDFBox: an axis-aligned transform.
package com.radaee.pdf;

/** Maps (x, y) to (a * x + e, d * y + f): x scale, y scale, x offset, y offset. */
public class Matrix
{
	final float a, d, e, f;

	public Matrix(float a, float d, float e, float f)
	{
		this.a = a;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	public void Destroy()
	{
	}
}
