/**
 * A stage-0 portal: GameScreen.checkPortals tests a 20 x 40 box at posX, posY and picks the
 * destination by kind (0 to 4).
 */
public class Portal {
	int posX;
	int posY;
	int kind;
}
