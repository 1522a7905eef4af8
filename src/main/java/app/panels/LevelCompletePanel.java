/*
 * Level-complete overlay: a panel image slides down from above the given height, and a next button
 * fades in beside a row holding a reward label and a coin image. Clicking next fires GameEvent
 * code 1 from the panel. The panel loads its own Skin for the label style and keeps it until
 * releaseSkin() disposes it. setReward() fills in the label text.
 */
package app.panels;

import com.game.GameEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talsavo.thecatapultgame.CatapultGame;

public class LevelCompletePanel extends Group {

	private Image panelImage;

	private ImageButton nextButton;
	private ImageButton restartButton;

	private float panelWidth;
	private float panelHeight;

	private Label coinsLabel;

	private int coins = 0;

	private Skin skin;

	public LevelCompletePanel(float width, float height) {

		this.panelWidth = width;
		this.panelHeight = height;

		skin = new Skin(Gdx.files.internal("skin1.json"));

		Image coin = new Image(CatapultGame.atlas.findRegion("coin"));

		// Starts as "0" (%01d pads to at least one digit) until setReward() replaces the text.
		coinsLabel = new Label(String.format("%01d", coins), skin.get(
				"smallText", LabelStyle.class));

		panelImage = new Image(CatapultGame.atlas.findRegion("completed_panel"));
		panelImage.setX((panelWidth - panelImage.getWidth()) / 2F);
		// Starts with its bottom at panelHeight; show() slides it down.
		panelImage.setY(panelHeight);

		addActor(panelImage);

		nextButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("forwardBtn")),
				new TextureRegionDrawable(CatapultGame.atlas.findRegion("forwardBtn_dwn")));

		restartButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("reloadBtn")),
				new TextureRegionDrawable(
						CatapultGame.atlas.findRegion("reloadBtn_dwn")));

		Table coinsTable = new Table();
		// The label sits right-aligned before a coin image fixed at 32 by 38 px, with 8 px left
		// and 6 px top padding.
		coinsTable.add(coinsLabel).align(Align.right);
		coinsTable.add(coin).width(32).height(38).padLeft(8).padTop(6);

		addActor(nextButton);

		// Placed against where the panel ends up after show(), not where it starts. The landed
		// bottom is panelHeight - h - 50, so the button's bottom sits (button height - 50) above
		// it, e.g. 30 px for an 80 px button.
		nextButton.setPosition(
				panelImage.getX() + panelImage.getWidth()
						- nextButton.getWidth() - 35,
				panelHeight - panelImage.getHeight() + nextButton.getHeight() - 100);

		// Starts fully transparent; show() fades it in.
		nextButton.setColor(1, 1, 1, 0);

		// The unpacked table's height is 0, so its Y is the next button's vertical centre, and the
		// centred row lines up with the button.
		coinsTable.setPosition(
				panelImage.getX() + panelImage.getWidth() / 2f,
				nextButton.getY() + nextButton.getHeight() / 2f
						- coinsTable.getHeight() / 2f);
		
		addActor(coinsTable);

		nextButton.addListener(new ClickListener() {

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
	}

	/**
	 * Resets the image to its start before sliding it in over 0.5 s. The next button fades to full
	 * alpha over 0.9 s, starting from whatever alpha it currently has.
	 */
	public void show() {
		panelImage.setY(panelHeight);
		panelImage.addAction(Actions.moveTo(panelImage.getX(), panelHeight
				- panelImage.getHeight() - 50F, 0.5f, Interpolation.swingOut));

		nextButton.addAction(Actions.alpha(1f, .9f));
	}

	/**
	 * Replaces the whole text; e.g. 150 shows "You get :  150".
	 */
	public void setReward(int amount) {
		coinsLabel.setText("You get :  " + amount);
	}

	/**
	 * The label's style comes from this skin, so call this only once the panel is no longer drawn.
	 */
	public void releaseSkin() {
		skin.dispose();
	}

}
