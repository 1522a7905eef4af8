/*
 * Main menu screen built on StageGame. It shows a background, a title that drops in from the top,
 * a play/exit button column and a sound toggle: two icons at one spot, with exactly one visible.
 * The sound flag is read from progress into CatapultGame.soundEnabled when the screen is built.
 * The icons change it only in memory, and saveSound() writes it back when play or exit is clicked.
 * Play and the "delay1" transition dispatch event 1; escape or back dispatch event 2 while in the
 * menu.
 */
package app.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.game.stage.StageGame;
import com.talsavo.thecatapultgame.CatapultGame;

public class MainMenuScreen extends StageGame {

	public Image soundOffIcon;
	private ImageButton exitButton;
	public Image soundOnIcon;
	private ImageButton playButton;

	private Image backgroundImage;
	private Image titleImage;

	private boolean inMainMenu = true;
	private boolean busy;
	private float timer = 0f;

	private Table buttonTable;

	public MainMenuScreen() {

		exitButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("exit_btn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("exit_btn_down")));

		soundOffIcon = new Image(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("sound_btn_off")));

		soundOnIcon = new Image(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("sound_btn_on")));
		playButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("playBtn")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("playBtnDwn")));

		// Must run before the icon visibility check below, which reads this flag.
		CatapultGame.soundEnabled = CatapultGame.progress.isSoundEnabled();

		titleImage = new Image(CatapultGame.atlas.findRegion("title"));
		backgroundImage = new Image(CatapultGame.atlas.findRegion("level_bg"));

		addOverlayActor(backgroundImage, true, false);

		buttonTable = new Table();
		buttonTable.add(playButton).padBottom(24f);
		buttonTable.row();
		buttonTable.add(exitButton).padBottom(10f);
		buttonTable.row();
		// Play sits above exit with 24 px between them. With no size set, the table centres its
		// column on x = half the stage width, y = 180.
		buttonTable.setPosition(getStageWidth() / 2f, 180f);

		addToMainStage(backgroundImage);
		addToMainStage(buttonTable);

		// Inset 30 px from the stage's top-right corner.
		soundOnIcon.setPosition(getStageWidth() - 30f - soundOnIcon.getWidth(),
				getStageHeight() - 30f - soundOnIcon.getHeight());
		soundOffIcon.setPosition(soundOnIcon.getX(), soundOnIcon.getY());
		if (CatapultGame.soundEnabled) {
			soundOffIcon.setVisible(false);
			soundOnIcon.setVisible(true);
		} else {
			soundOnIcon.setVisible(false);
			soundOffIcon.setVisible(true);
		}

		addToMainStage(soundOnIcon);
		addToMainStage(soundOffIcon);

		addToMainStage(titleImage);

		titleImage.setX(backgroundImage.getWidth() / 2f - titleImage.getWidth() / 2f);
		// Starts with its bottom at the stage's top edge, just out of view.
		titleImage.setY(MainMenuScreen.this.getStageHeight());

		MoveByAction action = new MoveByAction();

		// Drops 1.4 title heights, so the top ends 0.4 heights below the stage edge. E.g. a 100 px
		// title on a 480 px stage ends at y 340, with its top at 440.
		action.setAmount(0, -titleImage.getHeight() * 1.4f);
		action.setDuration(.6f);
		action.setInterpolation(Interpolation.swingOut);
		action.setActor(titleImage);

		// Waits 0.4 s, then moves over 0.6 s with swingOut, which overshoots before settling.
		titleImage.addAction(Actions.delay(0.4f, action));

		soundOnIcon.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Turning sound off plays no click; it swaps the icons, stops the menu music and
				// clears the flag.
				soundOffIcon.setVisible(true);
				soundOnIcon.setVisible(false);
				CatapultGame.soundManager.stopMusic("music1.ogg");
				CatapultGame.soundEnabled = false;
			}
		});

		soundOffIcon.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The click plays unconditionally because sound is being switched on; music is not
				// restarted here.
				CatapultGame.soundManager.playSound("click.ogg");
				soundOffIcon.setVisible(false);
				soundOnIcon.setVisible(true);

				CatapultGame.soundEnabled = true;
			}
		});

		playButton.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}

				// Persists the toggle before leaving the menu, because the icon listeners only
				// change the in-memory flag.
				saveSound();
				dispatchEvent(1);
			}
		});

		exitButton.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
				saveSound();
				Gdx.app.exit();
			}
		});
	}

	/**
	 * Sets whether the main menu is active.
	 * 
	 * @param mode true when the main menu is active
	 */
	private void setMenuState(boolean mode) {

		MoveToAction move2 = Actions.action(MoveToAction.class);
		move2.setPosition(400.0f, -200f);
		move2.setDuration(1f);
		move2.setInterpolation(Interpolation.swingIn);

		MoveToAction move1 = Actions.action(MoveToAction.class);
		move1.setPosition(400.0f, 230f);
		move1.setDuration(1.5f);
		move1.setInterpolation(Interpolation.swing);

		inMainMenu = mode;
		busy = false;
	}

	public void saveSound() {
		CatapultGame.progress.setSoundEnabled(
				CatapultGame.soundEnabled);
	}

	@Override
	public void onTransition(String id) {
		if (id.equals("delay1")) {
			dispatchEvent(1);
		}
	}

	@Override
	public boolean keyUp(int keycode) {

		// Escape and the Android back key are consumed here by returning true; other keys go to
		// StageGame.
		if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
			if (!inMainMenu) {
				setMenuState(true);
			} else {
				dispatchEvent(2);
			}
			return true;
		}

		return super.keyUp(keycode);
	}
}
