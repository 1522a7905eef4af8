/*
 * Pause overlay: a panel image slides down from above the given height and back up again, over a
 * fixed table of resume, reload and menu buttons that fade in and out with it. show() resets the
 * image position and the resume and menu alpha, then animates in. hide() reverses the motion, with
 * the buttons fading faster than the image moves. The buttons fire GameEvent codes 1 (resume), 3
 * (reload) and 2 (menu) from the panel for its listeners.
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

public class PausePanel extends Group {

	private Image panelImage;

	private ImageButton resumeButton;
	private ImageButton menuButton;
	private ImageButton reloadButton;

	private float panelWidth;
	private float panelHeight;

	private Table buttonTable;

	public PausePanel(float width, float height) {

		panelImage = new Image(
				CatapultGame.atlas.findRegion("paused_panel"));

		this.panelWidth = width;
		this.panelHeight = height;

		panelImage.setX((panelWidth - panelImage.getWidth()) / 2F);
		// Starts with its bottom at panelHeight. show() slides it down, and hide() slides it back
		// here.
		panelImage.setY(panelHeight);

		addActor(panelImage);

		resumeButton = new ImageButton(
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("playBtnYellow")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("playBtnYellow_dwn")));

		menuButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("menuBtn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("menuBtn_dwn")));

		reloadButton = new ImageButton(
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("reloadBtn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("reloadBtn_dwn")));

		buttonTable = new Table();
		// Sits 20 px below the landed panel's vertical centre. E.g. height 480 and a 300 px image
		// put the table at y 260 and the centre at 280. With no size set, the table centres its
		// row on this point.
		buttonTable.setPosition(
				panelImage.getX() + panelImage.getWidth() / 2F, panelHeight
						- panelImage.getHeight() / 2F - 70F);

		// Neighbouring buttons end up 40 px apart, from 20 px of padding on each side.
		buttonTable.add(resumeButton).padRight(20f);
		buttonTable.add(reloadButton).padLeft(20f).padRight(20f);
		buttonTable.add(menuButton).padLeft(20f);

		addActor(buttonTable);

		resumeButton.addListener(new ClickListener() {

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

				fire(new GameEvent(3));

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
			}
		});

		// Menu starts transparent until show() fades it in.
		menuButton.setColor(1f, 1f, 1f, 0f);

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
		// Reload's alpha is not reset here. Before any hide() it is 1, so its fade changes
		// nothing; after hide() it fades up from 0.
		resumeButton.setColor(1f, 1f, 1f, 0f);
		menuButton.setColor(1f, 1f, 1f, 0f);
		// Lands with its bottom at panelHeight - h - 50 after 0.5 s of swingOut, while the buttons
		// reach full alpha at 0.9 s.
		panelImage.addAction(Actions.moveTo(panelImage.getX(), panelHeight
				- panelImage.getHeight() - 50F, 0.5f, Interpolation.swingOut));

		resumeButton.addAction(Actions.alpha(1f, .9f));
		reloadButton.addAction(Actions.alpha(1f, .9f));
		menuButton.addAction(Actions.alpha(1f, .9f));
	}

	public void hide() {
		// Slides back to the start in 0.5 s while the buttons fade out in 0.3 s. The level takes
		// the panel off the stage once the slide has ended.
		panelImage.addAction(Actions.moveTo(panelImage.getX(), panelHeight, 0.5f,
				Interpolation.swingIn));

		resumeButton.addAction(Actions.alpha(0f, .3f));
		reloadButton.addAction(Actions.alpha(0f, .3f));
		menuButton.addAction(Actions.alpha(0f, .3f));
	}
}
