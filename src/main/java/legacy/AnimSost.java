package legacy;

/**
 * State of one running copy of an AnimSprite ("sost" = state): its frame, the time spent in that
 * frame, and whether the last frame has passed.
 */
public class AnimSost
{
	public int CurFrameI;
	public int time;
	public boolean WasLoop;
	
	public AnimSost(int start)
	{
		CurFrameI = start;
	}
}
