/*
 * Builds a booster shop panel over a background image, with two purchase buttons, an icon behind
 * each button and a close button. The constructor loads the coin balance from the wallet, and the
 * bought flags and purchase state from CatapultGame.progress. A purchase click checks and spends
 * the local coin count, pushes it to the wallet and records the booster. refresh() shows the whole
 * panel and saveState() hides it, after writing the flags, the state and the coins back to
 * progress. act() adjusts the icon highlights each frame from purchaseState.
 */
package app.panels;

import com.game.GameEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.ui.ToggleIcon;
import com.talsavo.thecatapultgame.level.CoinWallet;

public class BoosterPanel extends Group {

	private ImageButton healthButton;
	private ImageButton artFireButton;
	private ImageButton closeButton;

	private ToggleIcon artFireIcon;
	private ToggleIcon healthIcon;

	private Label healthLabel;
	private Label artFireLabel;

	private Image panelImage;

	private float panelWidth;
	private float panelHeight;

	private CoinWallet wallet;

	/**
	 * Local copy of the wallet balance, re-read by refresh() and decremented by each purchase
	 * before being written back through saveCoins().
	 */
	public int coins;
	public boolean healthBought;
	public boolean artFireBought;
	/**
	 * Compared against the three constants below, loaded from and saved to progress, and also
	 * changed by act().
	 */
	public int purchaseState;

	/**
	 * These must stay compile-time constants (final with constant initialisers) because act() uses
	 * them as case labels.
	 */
	private final int noBoosterState = 0;
	private final int artFireState = 2;
	private final int healthState = 1;
	
	private final int cost = 100;
	private final int unitCost = 100;
	/**
	 * Set true by refresh() and false by saveState().
	 */
	public boolean active = false;
	
	public BoosterPanel(float width, float height, Skin skin, CoinWallet wallet) {

		this.panelWidth = width;
		this.panelHeight = height;
		this.wallet = wallet;

		coins = wallet.getCoins();
		artFireBought = CatapultGame.progress.isArtFireBought();
		healthBought = CatapultGame.progress.isHealthBought();
		purchaseState = CatapultGame.progress.getPurchaseState();

		panelImage = new Image(CatapultGame.atlas.findRegion("booster_panel"));
		panelImage.setX((panelWidth - panelImage.getWidth()) / 2F);
		panelImage.setY(panelHeight - panelImage.getHeight() / 2F + 50F);

		addActor(panelImage);

		healthButton = new ImageButton(
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("healthBtn_lock")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("healthBtn_lock_dwn")));
		artFireButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("artFireBtn_lock")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("artFireBtn_lock_dwn")));

		closeButton = new ImageButton(new TextureRegionDrawable(
				CatapultGame.atlas.findRegion("x_icon")),
				new TextureRegionDrawable(CatapultGame.atlas
						.findRegion("x_icon_dwn")));

		artFireIcon = new ToggleIcon(new Image(
				CatapultGame.atlas.findRegion("artFireIcon")), new Image(
				CatapultGame.atlas.findRegion("artFireIcon_red")));
		healthIcon = new ToggleIcon(new Image(
				CatapultGame.atlas.findRegion("healthIcon")), new Image(
				CatapultGame.atlas.findRegion("healthIcon_red")));

		healthLabel = new Label("100", skin.get("smallText",
				LabelStyle.class));

		artFireLabel = new Label("100", skin.get("smallText",
				LabelStyle.class));

		// The buttons are still at the default position 0,0 here, and the label becomes the
		// button's child below. So it ends up at one fifth of the button width and 10 px up, in
		// the button's own coordinates.
		healthLabel.setPosition(healthButton.getX() + healthButton.getWidth()
				/ 5f, healthButton.getY() + 10f);
		
		artFireLabel.setPosition(artFireButton.getX()
				+ artFireButton.getWidth() / 5f, artFireButton.getY() + 10f);

		updateButtons();

		// The buttons sit 20 px either side of the horizontal centre. With panelWidth 800, the
		// health button ends at x 380 and the art fire button starts at 420.
		healthButton.setPosition(
				panelWidth / 2 - 20.0f - healthButton.getWidth(),
				panelImage.getY() + 30f);

		artFireButton.setPosition(panelWidth / 2 + 20.0f,
				panelImage.getY() + 30f);

		healthButton.setVisible(false);
		artFireButton.setVisible(false);

		healthIcon.setVisible(false);
		artFireIcon.setVisible(false);
		closeButton.setVisible(false);

		healthButton.addActor(healthLabel);
		artFireButton.addActor(artFireLabel);

		// Each icon shares its button's position. Icons are added to the group before the buttons,
		// so a visible button draws over its icon and is hit-tested first.
		healthIcon.setPosition(healthButton.getX(), healthButton.getY());
		artFireIcon.setPosition(artFireButton.getX(), artFireButton.getY());

		// Net result at construction: an unbought booster shows its button only while
		// purchaseState is 0, and a bought booster shows its icon in place of the button. The
		// close button stays hidden until refresh().
		if (purchaseState == noBoosterState) {
			healthButton.setVisible(true);
			artFireButton.setVisible(true);
		}

		if (healthBought) {
			healthButton.setVisible(false);
			healthIcon.setVisible(true);
		}

		if (artFireBought) {
			artFireButton.setVisible(false);
			artFireIcon.setVisible(true);
		}

		addActor(healthIcon);
		addActor(artFireIcon);
		addActor(healthButton);
		addActor(artFireButton);

		// Aligned to the panel image's right edge, with its bottom 1.5 button heights below the
		// image's top, e.g. 60 px down for a 40 px button.
		closeButton.setPosition(panelImage.getX() + panelImage.getWidth()
				- closeButton.getWidth(),
				panelImage.getY() + panelImage.getHeight()
						- closeButton.getHeight() * 1.5f);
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

				// fire() here is the panel's own, so code 1 is delivered from this group to
				// listeners on it and on its ancestors.
				fire(new GameEvent(1));

				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("click.ogg");
				}
			}
		});

		artFireButton.addListener(new ClickListener() {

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

				// Spending reads only the local count. With 150 coins the first purchase leaves
				// 50, and a second is refused because 50 is below 100. The button is hidden here,
				// but its icon is not shown until refresh().
				if (coins >= cost) {
					coins -= unitCost;
					saveCoins(coins);
					artFireBought = true;
					artFireButton.setVisible(false);
					// Only the first purchase sets the state; a later purchase of the other
					// booster leaves it pointing at the first.
					if (purchaseState == noBoosterState) {
						purchaseState = artFireState;
					}
				}
			}
		});

		healthButton.addListener(new ClickListener() {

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
				if (coins >= cost) {
					coins -= unitCost;
					saveCoins(coins);
					healthBought = true;
					healthButton.setVisible(false);
					if (purchaseState == noBoosterState) {
						purchaseState = healthState;
					}
				}
			}
		});
	}

	private void updateButtons() {
		if (!artFireBought) {
			artFireButton.setVisible(true);
		} else {
			artFireButton.setVisible(false);
		}
		if (!healthBought) {
			healthButton.setVisible(true);
		} else {
			healthButton.setVisible(false);
		}
	}

	/**
	 * Re-reads the wallet, since the balance may have changed since construction. It then shows
	 * the panel, the close button, both icons and each button whose booster is unbought; that
	 * button sits over its icon.
	 */
	public void refresh() {
		coins = wallet.getCoins();

		panelImage.setVisible(true);
		healthButton.setVisible(!healthBought);
		artFireButton.setVisible(!artFireBought);
		closeButton.setVisible(true);
		artFireIcon.setVisible(true);
		healthIcon.setVisible(true);
		active = true;
	}
	
	/**
	 * Writes through to the wallet only; progress receives the coin count in saveState().
	 */
	public void saveCoins(int coins){
		wallet.setCoins(coins);
	}

	@Override
	public void act(float delta) {

		super.act(delta);

		// alternates the highlight between the health and art fire icons
		switch (purchaseState) {
		case noBoosterState:
			break;
		case healthState:
			if (!artFireIcon.isHighlighted()) {
				healthIcon.setHighlighted(true);
				artFireIcon.setHighlighted(false);
			} else {
				purchaseState = artFireState;
				healthIcon.setHighlighted(false);
			}
			break;
		case artFireState:
			if (healthIcon.isHighlighted()) {
				purchaseState = healthState;
				artFireIcon.setHighlighted(false);
			} else {
				artFireIcon.setHighlighted(true);
				healthIcon.setHighlighted(false);
			}
			break;
		}
	}
	
	/**
	 * Persists the flags, the state and the local coin count to progress, then hides every child
	 * and clears active. refresh() shows the panel again.
	 */
	public void saveState(){
		CatapultGame.progress.setArtFireBought(artFireBought);
		CatapultGame.progress.setHealthBought(healthBought);
		CatapultGame.progress.setPurchaseState(purchaseState);
		CatapultGame.progress.setCoins(coins);
		panelImage.setVisible(false);
		healthButton.setVisible(false);
		artFireButton.setVisible(false);
		artFireIcon.setVisible(false);
		healthIcon.setVisible(false);
		closeButton.setVisible(false);
		active = false;
	}
}
