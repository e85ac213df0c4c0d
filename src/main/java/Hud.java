import java.util.Vector;

/**
 * Text and remains helpers for GameScreen; GameScreen holds the one instance in hud.
 */
public class Hud {

	public Hud(GameScreen game) {
	}

	/**
	 * The lines of tip textId for effect 31, 20 characters each so they fit its 360 px box. The
	 * text is the same on every frame, so firstFrame changes nothing.
	 */
	public Vector buildLines(int textId, boolean firstFrame) {
		return GameCanvas.wrapText(GameCanvas.tipTexts[textId], 20);
	}

	/**
	 * Kinds 17, 19, 20 and 22 leave no effect when they die, so this adds nothing.
	 */
	public void spawnRemains(byte kind, int x, int y) {
	}
}
