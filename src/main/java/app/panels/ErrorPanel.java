/*
 * Shows an atlas image with a close button at its top-right corner. Both start hidden and are
 * toggled together by show() and hide(). Clicking close fires GameEvent code 1 from the panel and
 * plays a click when sound is enabled.
 */
package app.panels;

import com.game.GameEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talsavo.thecatapultgame.CatapultGame;

public class ErrorPanel extends Group {

	private Image errorImage;
	private ImageButton closeButton;

	private float panelWidth;
	private float panelHeight;

	public ErrorPanel(float width, float height, int coins) {

		errorImage = new Image(CatapultGame.atlas
				.findRegion("errorConnection"));

		this.panelWidth = width;
		this.panelHeight = height;

		errorImage.setX((panelWidth - errorImage.getWidth()) / 2F);
		errorImage.setY(panelHeight - errorImage.getHeight() / 2F + 50F);
		errorImage.setVisible(false);
		addActor(errorImage);
		closeButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("x_icon")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("x_icon_dwn")));
		// The right edges align, and the button's top rises half its height minus 6 px above the
		// image's top, e.g. 14 px for a 40 px button.
		closeButton.setPosition(errorImage.getX() + errorImage.getWidth()
				- closeButton.getWidth(), errorImage.getY()
				+ errorImage.getHeight() - 6f - closeButton.getHeight() / 2);

		closeButton.setVisible(false);
		addActor(closeButton);

		closeButton.addListener(new ClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.badlogic.gdx.scenes.scene2d.utils.ClickListener#clicked(com
			 * .badlogic.gdx.scenes.scene2d.InputEvent, float, float)
			 */
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Fired from the panel itself, so listeners on it or on its ancestors decide what
				// closing does.
				fire(new GameEvent(1));

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
			}
		});
	}

	public void show() {
		errorImage.setVisible(true);
		closeButton.setVisible(true);

	}

	public void hide() {
		errorImage.setVisible(false);
		closeButton.setVisible(false);
	}

}
