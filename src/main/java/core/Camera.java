/*
 * Keeps a viewport rectangle in gp units in step with its center point, and clamps it inside a
 * limit rectangle after every move or resize. The center either jumps through centerAt or glides
 * through smoothMoveTo, whose target animate approaches each frame using the shared frame time.
 * Animate also measures how long the center has stayed still, raising a long-stay state and a
 * one-frame flag on entering it.
 */
package core;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

public class Camera extends GPRectI
{
	// задержка (суммарное время кадров без перемещения центра), после которой
	// наступает состояние (isActiveLongStay() == true)
	private int longStayTimeDelay = 1000;
	private int longStayTimeAccum = 0;
	// полное бездействие
	private boolean activeLongStay = true;
	// в самом начале бездействия (перешли в этом кадре в состояние бездействия)
	private boolean onActiveLongStay = true;

	/**
	 * Center seen by the previous animate call; it is null before the first call, which therefore
	 * counts as a move.
	 */
	private GPointI lastOnAnimateCenter;

	public Camera(int smoothByTime, int longStayTimeDelay)
	{
		this.smoothByTime = smoothByTime;
		this.longStayTimeDelay = longStayTimeDelay;
	}

	public void reset()
	{
		longStayTimeAccum = 0;
		activeLongStay = false;
		onActiveLongStay = false;
	}

	private void resetLongStay()
	{
		longStayTimeAccum = 0;
		activeLongStay = false;
	}

	// полное бездействие
	public boolean isActiveLongStay()
	{
		return activeLongStay;
	}

	// в самом начале бездействия (перешли в этом кадре в состояние
	// активности бездействия)
	public boolean isOnActiveLongStay()
	{
		return onActiveLongStay;
	}

	public boolean isPointVisible(int px, int py, int borderX, int borderY)
	{
		// Ranges are half-open, so a point at xGp + widthGp is outside; the borders widen the area
		// on each side.
		return px >= xGp - borderX && px < xGp + widthGp + borderX && py >= yGp - borderY && py < yGp + heightGp + borderY;
	}

	public boolean isPointVisible(int px, int py)
	{
		return px >= xGp && px < xGp + widthGp && py >= yGp && py < yGp + heightGp;
	}

	// res[0], res[1] - точка, прижатая к кадру; res[2] - флаги привязки:
	// 1/2 - по центру, 4/8 - слева/справа, 0x10/0x20 - сверху/снизу
	public boolean framePoint(int px, int py, int[] res)
	{
		boolean ret = false;
		int anchor = 0;
		// Works in camera-relative coordinates and clamps an off-edge point to that edge, the far
		// edges one point inside. For example, width 1000 and dx 1200 give the right clamp, anchor
		// 8, plus 2 if dy is inside, and a true result.
		int dx = px - xGp;
		int dy = py - yGp;
		if (dx < 0)
		{
			dx = 0;
			anchor |= 4;
			ret = true;
		}
		else if (dx >= widthGp)
		{
			dx = widthGp - GPHelper.ptsToGp(1);
			anchor |= 8;
			ret = true;
		}
		else
		{
			anchor |= 1;
		}
		if (dy < 0)
		{
			dy = 0;
			anchor |= 0x10;
			ret = true;
		}
		else if (dy >= heightGp)
		{
			dy = heightGp - GPHelper.ptsToGp(1);
			anchor |= 0x20;
			ret = true;
		}
		else
		{
			anchor |= 2;
		}
		res[0] = dx;
		res[1] = dy;
		res[2] = anchor;
		return ret;
	}

	// методом не пользоваться. используется непосредственно методами в данном
	// классе
	public void fixPosition()
	{
		// When the limit is no wider than the view, the view is centered on it, e.g. limit x 0
		// width 100 and view width 120 give xGp -10; otherwise it is pushed back inside from
		// whichever side it overruns.
		if (limit.widthGp <= widthGp)
		{
			xGp = limit.xGp + (limit.widthGp - widthGp) / 2;
			center.xGp = xGp + widthHalfGp;
		}
		else
		{
			if (xGp < limit.xGp)
			{
				xGp = limit.xGp;
				center.xGp = xGp + widthHalfGp;
			}
			if (xGp + widthGp > limit.xGp + limit.widthGp)
			{
				xGp = limit.xGp + limit.widthGp - widthGp;
				center.xGp = xGp + widthHalfGp;
			}
		}
		if (limit.heightGp <= heightGp)
		{
			yGp = limit.yGp + (limit.heightGp - heightGp) / 2;
			center.yGp = yGp + heightHalfGp;
		}
		else
		{
			if (yGp < limit.yGp)
			{
				yGp = limit.yGp;
				center.yGp = yGp + heightHalfGp;
			}
			if (yGp + heightGp > limit.yGp + limit.heightGp)
			{
				yGp = limit.yGp + limit.heightGp - heightGp;
				center.yGp = yGp + heightHalfGp;
			}
		}
	}

	public GPointI getCenter()
	{
		return center;
	}

	private GPointI center = new GPointI();
	private GPRectI limit = new GPRectI();
	public int cameraDensity = 10;

	public void setSize(int widthGp, int heightGp, int cameraDensity)
	{
		// в gp
		this.cameraDensity = cameraDensity;
		// Only a real size change moves the rectangle: its corner is rebuilt from the kept center,
		// then clamped.
		if (this.widthGp != widthGp || this.heightGp != heightGp)
		{
			super.setSize(widthGp, heightGp);
			xGp = center.xGp - widthHalfGp;
			yGp = center.yGp - heightHalfGp;
			fixPosition();
		}
	}

	public GPRectI getLimit()
	{
		return this.limit;
	}

	public void setLimit(GPRectI limit)
	{
		// The given rectangle itself is kept, so later changes to it take effect at the next
		// clamp.
		this.limit = limit;
		fixPosition();
	}

	public void setLimit(int x, int y, int w, int h)
	{
		this.limit = new GPRectI(x, y, w, h);
		fixPosition();
	}

	// invoking after setting fields:
	// widthGp, heightGp, cameraDensity, limit, xGp, yGp
	/**
	 * @param toGp
	 *            center coordinate
	 * @return corrected center coordinate
	 */
	private int correctCenterCoordForJitCorrection(int toGp, int cameraHalfSizeGp)
	{
		// +дрожание
		int px = GPHelper.gpToPx(toGp, cameraDensity);
		int chwpx = GPHelper.gpToPx(cameraHalfSizeGp, cameraDensity);
		// This is the left or top edge in pixels. If converting it back to gp does not round-trip,
		// the result is nudged one gp toward zero before the half size is added back.
		int cxpx = px - chwpx;
		int resGp = GPHelper.pxToGp(cxpx, cameraDensity);
		if (GPHelper.gpToPx(resGp, cameraDensity) != cxpx)
		{
			resGp += cxpx > 0 ? -1 : 1;
		}
		return resGp + cameraHalfSizeGp;
		// -дрожание
	}

	public void centerAt(GPointI toPoint, boolean jitCorrection)
	{
		// The caller's point is overwritten with the corrected values.
		if (jitCorrection)
		{
			toPoint.xGp = correctCenterCoordForJitCorrection(toPoint.xGp, widthHalfGp);
			toPoint.yGp = correctCenterCoordForJitCorrection(toPoint.yGp, heightHalfGp);
		}
		// An unchanged target does nothing; a real move clamps and cancels any smooth movement in
		// progress.
		if (center.xGp != toPoint.xGp || center.yGp != toPoint.yGp)
		{
			center.xGp = toPoint.xGp;
			xGp = center.xGp - widthHalfGp;
			center.yGp = toPoint.yGp;
			yGp = center.yGp - heightHalfGp;
			fixPosition();
			resetSmooth();
		}
	}

	// smooth *********************************************************************************
	private int smoothByTime = 0;

	private GPointI smoothPhaseFrom = new GPointI(), targetCenter = new GPointI();

	private long smoothPhaseTimeAcc = 0;
	private boolean smoothPhaseAllowed = false, activeSmooth = false;
	private int activeSmoothContext = -1;

	public void resetSmooth()
	{
		activeSmooth = false;
	}

	public int getActiveSmoothContext()
	{
		return activeSmoothContext;
	}

	public void smoothMoveTo(GPointI point, boolean jitCorrection, int context)
	{
		if (jitCorrection)
		{
			point.xGp = correctCenterCoordForJitCorrection(point.xGp, widthHalfGp);
			point.yGp = correctCenterCoordForJitCorrection(point.yGp, heightHalfGp);
		}
		// A new phase begins only when no smooth move is active or the context changed; it starts
		// from the current center with zero elapsed time. Otherwise only the target is replaced,
		// so the phase keeps its start and elapsed time.
		if (!activeSmooth || activeSmoothContext != context)
		{
			activeSmoothContext = context;
			smoothPhaseAllowed = true;
			smoothPhaseFrom.xGp = center.xGp;
			smoothPhaseFrom.yGp = center.yGp;
			smoothPhaseTimeAcc = 0;
		}
		targetCenter.xGp = point.xGp;
		targetCenter.yGp = point.yGp;
		activeSmooth = true;
	}

	public void animate()
	{
		if (activeSmooth)
		{
			int tx, ty;
			if (smoothPhaseAllowed)
			{
				smoothPhaseTimeAcc += Mystery.FrameTimeI;
				smoothPhaseTimeAcc = Math.min(smoothPhaseTimeAcc, smoothByTime);
				// Linear interpolation by elapsed share, e.g. from 0 to 1000 with smoothByTime 500
				// and a frame of 100 gives 200 after the first call.
				tx = (int) ((targetCenter.xGp - smoothPhaseFrom.xGp) * smoothPhaseTimeAcc / smoothByTime + smoothPhaseFrom.xGp);
				ty = (int) ((targetCenter.yGp - smoothPhaseFrom.yGp) * smoothPhaseTimeAcc / smoothByTime + smoothPhaseFrom.yGp);
				// After the phase ends, later calls snap the center straight to the target until
				// resetSmooth.
				if (smoothPhaseTimeAcc == smoothByTime)
				{
					smoothPhaseAllowed = false;
					smoothPhaseTimeAcc = 0;
				}
			}
			else
			{
				tx = targetCenter.xGp;
				ty = targetCenter.yGp;
			}
			if (center.xGp != tx || center.yGp != ty)
			{
				center.xGp = tx;
				xGp = center.xGp - widthHalfGp;
				center.yGp = ty;
				yGp = center.yGp - heightHalfGp;
				fixPosition();
			}
		}
		{
			// longStay
			if (lastOnAnimateCenter == null || lastOnAnimateCenter.xGp != center.xGp || lastOnAnimateCenter.yGp != center.yGp)
			{
				resetLongStay();
			}
			// The entry flag lasts one frame and is set only when the idle time first reaches the
			// delay. With delay 1000 and 16 per frame, that is the 63rd call counting the one that
			// saw the move, since 63 × 16 = 1008.
			onActiveLongStay = false;
			//онлайн бездействие
			boolean wasLongStay = activeLongStay;
			if (!activeLongStay)
			{
				longStayTimeAccum += Mystery.FrameTimeI;
				if (longStayTimeAccum >= longStayTimeDelay)
				{
					activeLongStay = true;
				}
			}
			if (!wasLongStay && activeLongStay)
			{
				//в самом начале онлайн бездействия
				onActiveLongStay = true;
			}
			if (lastOnAnimateCenter == null)
			{
				lastOnAnimateCenter = new GPointI();
			}
			lastOnAnimateCenter.xGp = center.xGp;
			lastOnAnimateCenter.yGp = center.yGp;
		}

	}
}
