/*
 * Represents a 2D affine transform in fixed point, where 1000 stands for 1.0, and maps points
 * stored with the same ×1000 scale. rotate, translate and scale each change the current matrix in
 * place, so the order of calls sets the composed result. transform3P, transformX3P and
 * transformY3P apply x' = (x·e11 + y·e21)/1000 + e31 and y' = (x·e12 + y·e22)/1000 + e32.
 * transformInvers3P undoes that mapping. All intermediate results truncate through integer
 * division.
 */
package com.welvoto.fow.game1.gamemath.matrix;

// Matrix 3x2
public class GPTransformation2D
{
 /**
  * Column 1 (e11, e12) multiplies x, column 2 (e21, e22) multiplies y, and column 3 holds the
  * offset; the identity is 1000 on the diagonal.
  */
 private long elem11P = 1000;
 private long elem21P = 0;
 private long elem31P = 0;

 private long elem12P = 0;
 private long elem22P = 1000;
 private long elem32P = 0;
 
 /**
  * Scratch slots that keep the old values of a pair while both of its elements are overwritten.
  */
 private long tmpFirst = 0;
 private long tmpSecond = 0;

	public void identity()
	{
		elem11P = 1000;
		elem21P = 0;
		elem31P = 0;
		
		elem12P = 0;
		elem22P = 1000;
		elem32P = 0;
	}

	// angleDegrees3P - angle * 1000 degrees
	public void rotate(final int angleDegrees3P)
	{
		if (angleDegrees3P == 0)
			return;
		
		// Java's % keeps the sign, so -90000 stays -90000 and takes the trigonometric branch
		// instead of the exact 270° case.
		final int n = angleDegrees3P % (360*1000);
		
		if (n == 0)
			return;
		
		if (n == 90*1000)
		{
			tmpFirst = elem11P;
			tmpSecond = elem21P;
			elem11P = tmpSecond;
			elem21P = -tmpFirst;
			
			tmpFirst = elem12P;
			tmpSecond = elem22P;
			elem12P = tmpSecond;
			elem22P = -tmpFirst;
		}
		else if (n == 180*1000)
		{
			tmpFirst = elem11P;
			tmpSecond = elem21P;
			elem11P = -tmpFirst;
			elem21P = -tmpSecond;
			
			tmpFirst = elem12P;
			tmpSecond = elem22P;
			elem12P = -tmpFirst;
			elem22P = -tmpSecond;
		}
		else if (n == 270*1000)
		{
			tmpFirst = elem11P;
			tmpSecond = elem21P;
			elem11P = -tmpSecond;
			elem21P = tmpFirst;

			tmpFirst = elem12P;
			tmpSecond = elem22P;
			elem12P = -tmpSecond;
			elem22P = tmpFirst;
		}
		else
		{
			final double vAngle = (((double)n/1000) * Math.PI / 180.0d); 		
			final double vSin = Math.sin(vAngle);
			final double vCos = Math.cos(vAngle);
			
			tmpFirst = elem11P;
			tmpSecond = elem21P;
			// Casting to long truncates toward zero, so repeated arbitrary rotations can let the
			// matrix drift slightly.
			elem11P =  (long)((tmpFirst * vCos) + (tmpSecond * vSin));
			elem21P = (long)((-vSin * tmpFirst) + (tmpSecond * vCos));
			
			tmpFirst = elem12P;
			tmpSecond = elem22P;
			elem12P =  (long)((tmpFirst * vCos) + (tmpSecond * vSin));
			elem22P =  (long)((-vSin * tmpFirst) + (tmpSecond * vCos));
		}
	}
	
	public void translate(final int tX3P, final int tY3P)
	{
		if (tX3P != 0 || tY3P != 0)
		{
			// The offset passes through the current linear part, so the translation is applied in
			// local coordinates; after a 90° rotation, translate(1000, 0) adds (0, -1000) to the
			// offset.
			elem31P = ((tX3P*elem11P) + (tY3P*elem21P))/1000 + elem31P;
			elem32P = ((tX3P*elem12P) + (tY3P*elem22P))/1000 + elem32P;
		}
	}

	public void scale(final int sX3P, final int sY3P)
	{
		if (sX3P != 1000)
		{
			// Only the x column is multiplied, so scaling happens before the existing transform;
			// sX3P = 2000 doubles local x.
			elem11P = elem11P * sX3P / 1000;
			elem12P = elem12P * sX3P / 1000;
		}
		
		if (sY3P != 1000)
		{
			elem21P = elem21P*sY3P/1000;
			elem22P = elem22P*sY3P/1000;
		}
	}
	
	public int []  transform3P(final int x3P, final int y3P, int [] res)
	{
		if (res == null)
			res = new int[2];

		res[0] = (int)(((x3P*elem11P) + (y3P*elem21P))/1000 + elem31P);
		res[1] = (int)(((x3P*elem12P) + (y3P*elem22P))/1000 + elem32P);
		
		return res;
	}

	public int transformX3P(final int x3P, final int y3P)
	{
		return (int)(((x3P*elem11P) + (y3P*elem21P))/1000 + elem31P);
	}

	public int transformY3P(final int x3P, final int y3P)
	{
		return (int)(((x3P*elem12P) + (y3P*elem22P))/1000 + elem32P);
	}

	public int[] transformInvers3P(final int x3P, final int y3P, final int[] res)
	{
		final int relX = (int) (x3P - elem31P);
		final int relY = (int) (y3P - elem32P);
		
		// determinant / 100; small values are treated as degenerate
		tmpFirst = (elem11P*elem22P - elem21P*elem12P)/100;
		// Near-zero determinants of either sign land here, and only the translation is undone.
		if (Math.abs(tmpFirst) < 10)
		{
			res[0] = relX;
			res[1] = relY;
		}
		else
		{
			res[0] = (int) (((relX*elem22P - relY*elem21P)*10)/tmpFirst);
			res[1] = (int) (((relY*elem11P - relX*elem12P)*10)/tmpFirst);
		}
		return res;
 }
}
