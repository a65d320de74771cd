package Base;

public class GameStyle {


	/**
	 * Цвет темноты при появлении обучения
	 */
	public static int TUTORIAL_FADE_COLOR = 0x55000000;
	
	

	/**
	 * Scales a radius to 87% for the vertical axis. For example, 100 gives 87, and 15 gives 13
	 * because integer division truncates.
	 */
	public static int correctiaseVerticalRadiusForCircle(int originRadius){
		return originRadius * 87 / 100;
	}
}
