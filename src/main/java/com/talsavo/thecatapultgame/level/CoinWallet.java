/*
 * Runs the store screen, where coins buy shield and damage levels and unlimited stones, fire
 * stones and cannonballs. Shield and damage go up to level 10, and each costs 40 times the current
 * level. The constructor reads coins and stock from CatapultGame.progress, builds the widgets and
 * wires click listeners that change the fields and labels directly. saveState writes everything
 * back only when the player leaves by the go, menu or back controls. The video button starts an ad
 * request, onUpdate polls platform and network status each frame, and onAdEvent grants 50 coins.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.game.SelectListener;
import com.game.stage.StageGame;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.GameCallback;
import com.talsavo.thecatapultgame.NetworkStatus;
import com.talsavo.thecatapultgame.PlatformServices;
import com.talsavo.thecatapultgame.entities.Stars;
import com.talsavo.thecatapultgame.menu.LevelIcon;
import app.panels.BoosterPanel;
import app.panels.ErrorPanel;

/**
 * Level upgrade store.
 *
 */

public class CoinWallet extends StageGame implements PlatformServices, GameCallback {

    private boolean boosterVisible = false;
    /**
     * True while the booster or error panel is shown; render reads it every frame to dim the
     * background.
     */
    public boolean panelOpen = false;
    public boolean videoShown = false;


    private boolean buttonsEnabled = true;

    /**
     * Set by a video button tap and cleared by onUpdate once the request ends or
     * platform.isConnected() reports true, or by onResume.
     */
    public boolean videoRequested = false;
    private boolean adLoaded = false;
    /**
     * While true, onUpdate runs its polling block and advances loadingTimer.
     */
    public boolean videoLoading = false;

    private NetworkStatus network;
    /**
     * Seconds spent waiting for the video, summed from frame deltas; the wait is abandoned once it
     * reaches 100.
     */
    private float loadingTimer;
    /**
     * Receives the showAd and hideAd requests; its isConnected and isAdReady answers drive
     * onUpdate and resetAd.
     */
    public PlatformServices platform;
    private Image background;
    private ImageButton shieldButton;
    private ImageButton damageButton;

    private LevelIcon levelIcon;

    private ImageButton cannonballButton;
    private ImageButton stonesButton;
    private ImageButton fireStoneButton;
    public BoosterPanel boosterPanel;
    private ErrorPanel errorPanel;
    private ImageButton goButton;
    private ImageButton videoButton;
    private ImageButton menuButton;
    private ImageButton bookButton;

    /**
     * Shows coins padded to three digits, e.g. 7 as 007; values of 1000 or more print in full.
     */
    public Label coinsLabel;
    public Label shieldLabel;
    public Label damageLabel;
    public Label cannonballLabel;
    public Label stonesLabel;
    public Label fireStoneLabel;
    public Label shieldCostLabel;
    public Label damageCostLabel;
    private Label cannonballCostLabel;
    private Label stonesCostLabel;
    private Label fireStoneCostLabel;
    /**
     * These groups hold the level and cost labels as children, so hiding a group hides its labels
     * too; hideAll and showHud still toggle those labels one by one.
     */
    public UpgradeButton damageUpgrade;
    public UpgradeButton shieldUpgrade;

    private Image coinIcon;
    private Table topTable;
    public VideoReward videoReward;
    private Table bottomTable;

    /**
     * Working copies of the saved progress; purchases change only these until saveState runs.
     */
    public int coins;
    public int shieldLevel;
    public int damageLevel;
    public int cannonballs;
    public int stones;
    public int fireStones;

    // effect played when an upgrade is bought
    public Stars stars;

    // labels and the booster panel take their styles from it; released in dispose
    private Skin skin;

    /**
     * Order matters: loadStats must run before any label or panel is built, because they read
     * coins and levels. The skin must exist before the booster panel and labels take styles from
     * it.
     */
    public CoinWallet(PlatformServices services, NetworkStatus networkStatus) {
        super();

        this.platform = services;
        // Registers this screen with the platform services as their callback before any ad can be
        // requested.
        this.platform.setCallback(this);

        this.network = networkStatus;

        loadingTimer = 0;

        skin = new Skin(Gdx.files.internal("skin1.json"));

        background = new Image(CatapultGame.atlas.findRegion("store_bg"));
        shieldButton = new ImageButton(
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("shieldUp_icon")),  // up state
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("shieldUp_icon_dwn"))); // down state
        damageButton = new ImageButton(
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("damageUp_icon")),  // up state
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("damageUp_icon_dwn"))); // down state
        levelIcon = new LevelIcon(1);

        cannonballButton = new ImageButton(
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("cannonBall_icon")),  // up state
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("cannonBall_icon_dwn"))); // down state

        stonesButton = new ImageButton(
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("stones_icon")),  // up state
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("stones_icon_dwn"))); // down state

        fireStoneButton = new ImageButton(
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("fireStone_icon")),  // up state
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("fireStone_icon_dwn"))); // down state


        loadStats();

        boosterPanel = new BoosterPanel(getStageWidth(), getStageHeight() / 2, skin, this);
        // The error panel gets the coin count as an int at this moment; later purchases do not
        // reach it through this argument.
        errorPanel = new ErrorPanel(getStageWidth(), getStageHeight() / 2, coins);

        goButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("goBtn")),
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("goBtn_dwn")));
        videoButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("videoBtn")),
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("videoBtn_dwn")));
        menuButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("menuBtn")),
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("menuBtn_dwn")));
        bookButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("book")),
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("book_dwn")));

        coinsLabel = new Label(String.format("%03d", coins), skin.get("smallText", Label.LabelStyle.class));
        shieldLabel = new Label(shieldLevel + "/10", skin.get("smallText", Label.LabelStyle.class));
        damageLabel = new Label(damageLevel + "/10", skin.get("smallText", Label.LabelStyle.class));
        cannonballLabel = new Label("" + cannonballs, skin.get("smallText", Label.LabelStyle.class));
        stonesLabel = new Label("" + stones, skin.get("smallText", Label.LabelStyle.class));
        fireStoneLabel = new Label("" + fireStones, skin.get("smallText", Label.LabelStyle.class));

        // Upgrade price is 40 coins per current level, e.g. level 3 shows 120; the consumable
        // prices below match the amounts the listeners charge.
        shieldCostLabel = new Label("" + shieldLevel * 40, skin.get("smallText", Label.LabelStyle.class));
        damageCostLabel = new Label("" + damageLevel * 40, skin.get("smallText", Label.LabelStyle.class));
        cannonballCostLabel = new Label("30", skin.get("smallText", Label.LabelStyle.class));
        stonesCostLabel = new Label("10", skin.get("smallText", Label.LabelStyle.class));
        fireStoneCostLabel = new Label("20", skin.get("smallText", Label.LabelStyle.class));

        // Each upgrade button takes its level and cost label as children and positions them inside
        // itself.
        damageUpgrade = new UpgradeButton(damageLevel, damageLabel, damageCostLabel, "damageUp_icon", "damageUp_icon_dwn", "damageMax");
        shieldUpgrade = new UpgradeButton(shieldLevel, shieldLabel, shieldCostLabel, "shieldUp_icon", "shieldUp_icon_dwn", "shieldMax");


        coinIcon = new Image(CatapultGame.atlas.findRegion("coin"));

        this.addOverlayActor(background, true, false);


        topTable = new Table();
        topTable.setWidth(getStageWidth());
        topTable.setHeight(200);

        // The buttons have not been placed yet, and each label becomes a child of its button.
        // These offsets are therefore in the button's own coordinates: the cost near the bottom,
        // the count 56 up near the top right.
        cannonballCostLabel.setPosition(cannonballButton.getX() + cannonballButton.getWidth() / 3, cannonballButton.getY() + 10);
        stonesCostLabel.setPosition(stonesButton.getX() + stonesButton.getWidth() / 3, stonesButton.getY() + 10);
        fireStoneCostLabel.setPosition(fireStoneButton.getX() + fireStoneButton.getWidth() / 3, fireStoneButton.getY() + 10);

        cannonballLabel.setPosition(cannonballButton.getX() + cannonballButton.getWidth() - cannonballLabel.getWidth() - cannonballButton.getWidth() / 3, cannonballButton.getY() + 56);
        stonesLabel.setPosition(stonesButton.getX() + stonesButton.getWidth() - stonesLabel.getWidth() - stonesButton.getWidth() / 5, stonesButton.getY() + 56);
        fireStoneLabel.setPosition(fireStoneButton.getX() + fireStoneButton.getWidth() - fireStoneLabel.getWidth() - fireStoneButton.getWidth() / 3, fireStoneButton.getY() + 56);

        cannonballButton.addActor(cannonballLabel);
        cannonballButton.addActor(cannonballCostLabel);
        stonesButton.addActor(stonesLabel);
        stonesButton.addActor(stonesCostLabel);
        fireStoneButton.addActor(fireStoneLabel);
        fireStoneButton.addActor(fireStoneCostLabel);

        // A level already at 10 when the store opens starts in the maxed look with touch disabled.
        if (damageLevel == 10) damageUpgrade.setMaxed();
        if (shieldLevel == 10) shieldUpgrade.setMaxed();

        // Upgrades sit on the left with a wider 24 gap before the consumables; the row is placed
        // 40 above the vertical middle.
        topTable.add(shieldUpgrade).padLeft(50).padRight(3);
        topTable.add(damageUpgrade).padLeft(3).padRight(24);
        topTable.add(stonesButton).padLeft(3).padRight(3);
        topTable.add(fireStoneButton).padLeft(3).padRight(3);
        topTable.add(cannonballButton).padLeft(3).padRight(3);
        addToMainStage(topTable);
        topTable.setPosition(0, getStageHeight() / 2 + 40);

        menuButton.setPosition(50, 50);
        // The go button keeps a 50 margin from the bottom right, e.g. x = 650 for a 100-wide
        // button on an 800-wide stage. The book button aligns to its right edge 20 above it, and
        // the video button sits on the left 30 above its top.
        goButton.setPosition(getStageWidth() - 50 - goButton.getWidth(), 50);
        bookButton.setPosition(goButton.getX() + goButton.getWidth() - bookButton.getWidth(), goButton.getY() + goButton.getHeight() + 20);
        videoButton.setPosition(50, goButton.getY() + goButton.getHeight() + 30);

        addToMainStage(menuButton);
        addToMainStage(goButton);
        addToMainStage(bookButton);

        videoReward = new VideoReward(new Image(CatapultGame.atlas.findRegion("free")), new Image(CatapultGame.atlas.findRegion("gettingVideo")));
        // The free/loading badge is a child of the video button, so it hides and shows with it.
        videoButton.addActor(videoReward);
        videoReward.setPosition(videoButton.getX() - videoButton.getWidth() / 2 - videoReward.getWidth() / 2, videoButton.getY() - videoButton.getHeight() / 2 - videoReward.getHeight() / 2);

        addToMainStage(videoButton);

        bottomTable = new Table();
        bottomTable.add(coinsLabel).right().padRight(4).padBottom(8);
        bottomTable.add(coinIcon).width(32).height(32).padLeft(4).align(Align.right);
        // The coin counter goes 50 below the top edge near the left side.
        bottomTable.setPosition(70, getStageHeight() - 50 - bottomTable.getHeight());
        addToMainStage(bottomTable);

        // Added after the other widgets so the effect draws over them.
        stars = new Stars();
        addToMainStage(stars);


        damageUpgrade.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // The price is taken at the current level before incrementing. At level 3 with 150
                // coins the player pays 120, keeps 30, reaches level 4 and the cost label shows
                // 160. Nothing changes when coins are short or the level is already 10.
                if (coins >= damageLevel * 40 && damageLevel < 10) {
                    coins -= damageLevel * 40;
                    damageLevel++;
                    stars.startEffect();

                    coinsLabel.setText(String.format("%03d", coins));
                    damageLabel.setText(damageLevel + "/10");
                    damageCostLabel.setText("" + damageLevel * 40);
                }
                // Checked outside the purchase so the button switches to its maxed look as soon as
                // level 10 is reached; setMaxed also stops further touches.
                if (damageLevel == 10) damageUpgrade.setMaxed();
            }
        });

        shieldUpgrade.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Same rule as the damage upgrade, applied to shieldLevel and its labels.
                if (coins >= shieldLevel * 40 && shieldLevel < 10) {
                    coins -= shieldLevel * 40;
                    shieldLevel++;
                    stars.startEffect();

                    coinsLabel.setText(String.format("%03d", coins));
                    shieldLabel.setText(shieldLevel + "/10");
                    shieldCostLabel.setText("" + shieldLevel * 40);
                }
                if (shieldLevel == 10) shieldUpgrade.setMaxed();
            }
        });


        // Selection id 1 from the booster panel closes it; other ids are ignored here.
        boosterPanel.addListener(new SelectListener() {
            @Override
            public void onSelect(int id, Actor actor) {
                if (id == 1) closeBooster();
            }
        });

        errorPanel.addListener(new SelectListener() {
            @Override
            public void onSelect(int id, Actor actor) {
                // Id 1 from the error panel closes it and brings the HUD back.
                if (id == 1) closeError();
            }
        });

        goButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Progress is saved before the event is dispatched, so the purchases made here are
                // in CatapultGame.progress whatever handles event 2.
                saveState();
                dispatchEvent(2);
            }
        });

        menuButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // The menu leaves with event 1 after the same save; the back key in keyUp does the
                // same.
                saveState();
                dispatchEvent(1);
            }
        });

        shieldButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Same purchase as the shield upgrade listener, but this path never switches to a
                // maxed look.
                if (coins >= shieldLevel * 40 && shieldLevel < 10) {
                    coins -= shieldLevel * 40;
                    shieldLevel++;
                    stars.startEffect();

                    coinsLabel.setText(String.format("%03d", coins));
                    shieldLabel.setText(shieldLevel + "/10");
                    shieldCostLabel.setText("" + shieldLevel * 40);
                }
            }
        });

        damageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Damage counterpart of the listener above, with the same price rule.
                if (coins >= damageLevel * 40 && damageLevel < 10) {
                    coins -= damageLevel * 40;
                    damageLevel++;
                    stars.startEffect();

                    coinsLabel.setText(String.format("%03d", coins));
                    damageLabel.setText(damageLevel + "/10");
                    damageCostLabel.setText("" + damageLevel * 40);
                }
            }
        });

        cannonballButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Consumables have a flat price and no upper limit: 30 coins per cannonball, e.g.
                // 95 coins leaves 65 and one more cannonball.
                if (coins >= 30) {
                    coins -= 30;
                    cannonballs++;

                    coinsLabel.setText(String.format("%03d", coins));
                    cannonballLabel.setText("" + cannonballs);
                }
            }
        });

        stonesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Stones cost 10 coins each.
                if (coins >= 10) {
                    coins -= 10;
                    stones++;

                    coinsLabel.setText(String.format("%03d", coins));
                    stonesLabel.setText("" + stones);
                }
            }
        });

        fireStoneButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                // Fire stones cost 20 coins each.
                if (coins >= 20) {
                    coins -= 20;
                    fireStones++;

                    coinsLabel.setText(String.format("%03d", coins));
                    fireStoneLabel.setText("" + fireStones);
                }
            }
        });


        bookButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");
                    // The panel goes on the top stage and gets the current coin count before
                    // refresh, so it shows current funds. The HUD is then hidden and render dims
                    // the background.
                    addToTopStage(boosterPanel);
                    boosterPanel.saveCoins(coins);
                    boosterPanel.refresh();

                panelOpen = true;
                hideAll();
            }
        });


        videoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                // Further taps are ignored while a request is pending. The flag is cleared in
                // onUpdate on success, network loss or timeout, and in onResume.
                if (!videoRequested) {
                    if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");

                    videoRequested = true;
                    videoLoading = true;
                    // Restarts the 100-second timeout and switches the badge to the loading image
                    // before asking the platform for the ad.
                    loadingTimer = 0;
                    videoReward.setActive(true);
                    showAd();
                }
            }
        });


    }

    /**
     * Copies the saved coin count and stock into the working fields; the constructor calls it
     * once.
     */
    private void loadStats()
    {
        coins = CatapultGame.progress.getCoins();
        shieldLevel = CatapultGame.progress.getShieldLevel();
        damageLevel = CatapultGame.progress.getDamageLevel();
        cannonballs = CatapultGame.progress.getCannonballs();
        stones = CatapultGame.progress.getStones();
        fireStones = CatapultGame.progress.getFireStones();
    }

    /**
     * Called from onTransition; it only takes the panel off the top stage and leaves panelOpen and
     * the HUD as they are.
     */
    private void removeBoosterPanel()
    {
        removeTopActor(boosterPanel);
    }

    private void removeErrorPanel()
    {
        removeTopActor(errorPanel);
        boosterVisible = false;
    }


    /**
     * Shows the error panel over the store and hides the HUD; closeError reverses this when the
     * panel reports id 1.
     */
    private void showErrorPanel()
    {
         addToTopStage(errorPanel);
         errorPanel.show();
        panelOpen = true;
        hideAll();
    }

    @Override
    public void onPause() {

        // Only resets the badge to the free image; the request flags and the timer keep their
        // values.
        videoReward.setActive(false);
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);

        // A pending request whose platform already reports connected is finished here. Both flags
        // clear and the ad is reset, so the loading block below is skipped this frame.
        if (videoRequested && platform.isConnected()) {
            videoRequested = false;
            videoLoading = false;
            resetAd();
        }
        if (videoLoading) { // A video is currently being loaded, check for failure and success
            Gdx.app.log("MyTag", "rewardedVideoIsLoading = true");


            // Losing the network ends the wait at once with the error panel. videoLoading is
            // tested only at the top of the block, so the checks below still run in this frame,
            // but the timer branch is skipped while the network is down.
            if (!network.isNetworkConnected()) {
                showErrorPanel();
                videoLoading = false;
                videoReward.setActive(false);
                videoRequested = false;

            }

            // Video loaded succesfully:
            if (platform.isConnected()) {
                Gdx.app.log("MyTag", "rewardedVideoIsLoaded = true");
                resetAd();
                videoReward.setActive(false);
                videoRequested = false;
                videoLoading = false;
            }

            // While the network is up, frame deltas add up to 100 seconds, about 6000 frames at 60
            // per second. At that point the request gives up, the timer returns to 0 and the error
            // panel appears.
            if (network.isNetworkConnected())
                if (loadingTimer < 100)
                    loadingTimer += delta;
                else {
                    videoLoading = false;
                    loadingTimer = 0;
                    showErrorPanel();
                    videoReward.setActive(false);
                    videoRequested = false;
                }
        }
    }

    @Override
    public void setCallback(final GameCallback callback) {
    }

    @Override
    public void onTransition(String id) {
        // Each transition id removes its matching panel: resumeStore2 the booster panel,
        // resumeStore4 the error panel; any other id does nothing.
        if (id.equals("resumeStore2")) {
            removeBoosterPanel();
        }
        if (id.equals("resumeStore4")) {
            removeErrorPanel();
        }
    }

    @Override
    public void onAdEvent(String adAction, int value) {
        // The action name and value are not read. Any ad event restores the free badge and grants
        // 50 coins, which stay in memory until saveState.
        videoReward.setActive(false);
        addBonusCoins();
    }


    /**
     * Uses the same three-digit padding as the purchase listeners.
     */
    public void setCoins(int coins) {
        this.coins = coins;
        coinsLabel.setText(String.format("%03d", coins));
    }


    @Override
    public void dispose() {
        // Releases the skin and the star effect before the stage itself.
        skin.dispose();
        stars.dispose();
        super.dispose();
    }

    /**
     * This is the only place the working values go back to CatapultGame.progress; the go, menu and
     * back paths call it before dispatching.
     */
    public void saveState()
    {
        CatapultGame.progress.setCoins(coins);
        CatapultGame.progress.setShieldLevel(shieldLevel);
        CatapultGame.progress.setDamageLevel(damageLevel);
        CatapultGame.progress.setStones(stones);
        CatapultGame.progress.setFireStones(fireStones);
        CatapultGame.progress.setCannonballs(cannonballs);
    }

    public void closeBooster()
    {
        // The booster panel saves its own state before the HUD comes back.
        boosterPanel.saveState();
        panelOpen = false;
        showHud();
    }

    public void closeError()
    {
        panelOpen = false;
        errorPanel.hide();
        showHud();
    }

    @Override
    public boolean isAdReady() {
        return false;
    }


    /**
     * Hides every store control. The upgrade groups hide their images, and the labels are listed
     * separately so the consumable counts and costs go too.
     */
    public void hideAll()
    {
        stonesButton.setVisible(false);
        fireStoneButton.setVisible(false);
        cannonballButton.setVisible(false);
        shieldUpgrade.setVisible(false);
        damageUpgrade.setVisible(false);
        goButton.setVisible(false);
        menuButton.setVisible(false);
        videoButton.setVisible(false);
        bookButton.setVisible(false);
        shieldLabel.setVisible(false);
        damageLabel.setVisible(false);
        stonesLabel.setVisible(false);
        fireStoneLabel.setVisible(false);
        cannonballLabel.setVisible(false);
        shieldCostLabel.setVisible(false);
        damageCostLabel.setVisible(false);
        cannonballCostLabel.setVisible(false);
        stonesCostLabel.setVisible(false);
        fireStoneCostLabel.setVisible(false);
    }

    /**
     * Clears adLoaded either way, and hides the platform ad only when the platform reports one
     * ready.
     */
    public void resetAd()
    {
        adLoaded = false;
        if (platform.isAdReady())
        platform.hideAd();
    }

    @Override
    public void showAd() {
        Gdx.app.log("MyTag", "loadRewardedVideoAd()");
        // The video request goes straight to the platform implementation.
        platform.showAd();
    }

    @Override
    public void hideAd() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }


    /**
     * Flat 50-coin reward for a watched video; it shows at once but is stored only by saveState.
     */
    public void addBonusCoins()
    {
        coins += 50;
        coinsLabel.setText(String.format("%03d", coins));
    }

    public int getCoins()
    {
        return coins;
    }


    @Override
    public boolean keyUp(int keycode) {
        // Escape and the back key act like the menu button: they save, dispatch 1 and consume the
        // key. Other keys go to the superclass.
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("click.ogg");
            saveState();
            dispatchEvent(1);
            return true;
        }
        return super.keyUp(keycode);
    }


    @Override
    public void onResume() {
        // Returning to the app stops the loading poll in onUpdate and frees the video button.
        adLoaded = true;
        videoLoading = false;
        videoRequested = false;
    }

    public void render(final float delta)
    {
        super.render(delta);

        // Re-evaluated every frame: the background dims to 70% brightness while a panel is open
        // and returns to full colour otherwise.
        if (panelOpen) background.setColor(0.7f, 0.7f, 0.7f, 1);
        if (!panelOpen) background.setColor(1, 1, 1, 1);
    }

    /**
     * Reverses hideAll. For maxed upgrades setMaxed runs again, which only repeats hiding their
     * images and disabling touch. Their level labels stay hidden at level 10.
     */
    public void showHud()
    {
        fireStoneButton.setVisible(true);
        stonesButton.setVisible(true);
        cannonballButton.setVisible(true);
        shieldUpgrade.setVisible(true);
        damageUpgrade.setVisible(true);
        if (damageLevel == 10) damageUpgrade.setMaxed();
        if (shieldLevel == 10) shieldUpgrade.setMaxed();

        bookButton.setVisible(true);
        goButton.setVisible(true);
        menuButton.setVisible(true);
        videoButton.setVisible(true);
        if (shieldLevel != 10) shieldLabel.setVisible(true); else shieldLabel.setVisible(false);
        if (damageLevel != 10) damageLabel.setVisible(true); else damageLabel.setVisible(false);
        stonesLabel.setVisible(true);
        fireStoneLabel.setVisible(true);
        cannonballLabel.setVisible(true);
        shieldCostLabel.setVisible(true);
        damageCostLabel.setVisible(true);
        cannonballCostLabel.setVisible(true);
        stonesCostLabel.setVisible(true);
        fireStoneCostLabel.setVisible(true);
    }

}
