/*
 * Game-over overlay: a panel image slides down from above the given height, and a table of reload
 * and menu buttons stays fixed and fades in. show() resets the image position and the button alpha
 * before animating, so it can replay each time the panel reappears. The buttons fire GameEvent
 * codes 1 and 2 from the panel for its listeners to act on.
 */
package app.panels;

import com.game.GameEvent;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talsavo.thecatapultgame.CatapultGame;

public class GameOverPanel extends Group {

	private Image panelImage;

	private ImageButton reloadButton;
	private ImageButton menuButton;

	private float panelWidth;
	private float panelHeight;

	private Table buttonTable;

	public GameOverPanel(float width, float height) {

		panelImage = new Image(
				CatapultGame.atlas.findRegion("gameover_panel"));

		this.panelWidth = width;
		this.panelHeight = height;

		// Centred horizontally, e.g. width 800 and a 500 px image give x 150.
		panelImage.setX((panelWidth - panelImage.getWidth()) / 2F);
		// Starts with its bottom at panelHeight; show() slides it down by its height plus 50.
		panelImage.setY(panelHeight);

		addActor(panelImage);

		reloadButton = new ImageButton(
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("reloadBtn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("reloadBtn_dwn")));

		menuButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("menuBtn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("menuBtn_dwn")));

		buttonTable = new Table();
		// The table stays put while the panel moves. Its Y is 20 px below the landed panel's
		// vertical centre (panelHeight - h/2 - 50).
		buttonTable.setPosition(panelImage.getX() + panelImage.getWidth() / 2F,
				panelHeight - panelImage.getHeight() / 2F - 70F);

		// The padding leaves a 40 px gap between the buttons, 20 px right of reload plus 20 px
		// left of menu. Because the table has no size set, its default centre alignment centres
		// the row on the table's position.
		buttonTable.add(reloadButton).padLeft(20f).padRight(20f);
		buttonTable.add(menuButton).padLeft(20f);

		addActor(buttonTable);

		reloadButton.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {

				fire(new GameEvent(1));

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
			}
		});

		menuButton.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {

				fire(new GameEvent(2));

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
			}
		});
	}

	public void show() {
		panelImage.setY(panelHeight);
		reloadButton.setColor(1f, 1f, 1f, 0f);
		menuButton.setColor(1f, 1f, 1f, 0f);
		// Moves the image's bottom to panelHeight - h - 50 over 0.5 s. swingOut overshoots, then
		// settles; e.g. height 480 and a 300 px image land at y 130. The buttons fade over 0.9 s,
		// so they finish after the slide.
		panelImage.addAction(Actions.moveTo(panelImage.getX(), panelHeight
				- panelImage.getHeight() - 50F, 0.5f, Interpolation.swingOut));

		reloadButton.addAction(Actions.alpha(1f, .9f));
		menuButton.addAction(Actions.alpha(1f, .9f));
	}
}
