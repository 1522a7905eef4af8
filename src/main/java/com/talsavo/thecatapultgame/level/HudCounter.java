/*
 * Builds a heads-up display group with a heart icon beside a health bar for the level's player,
 * and a coin icon beside the running score. The constructor adds the group to the level's main
 * stage itself, so callers only keep the reference to update the score. The loaded skin belongs to
 * this object and stays alive until releaseSkin is called.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.HealthBar;

public class HudCounter extends Group{

    private LevelScreen level;

    private Skin skin;
    private Image coinIcon;
    private Image heartIcon;
    private int score;
    private Label scoreLabel;

    public HudCounter(LevelScreen level, int score){
        super();
        coinIcon = new Image(CatapultGame.atlas.findRegion("coin"));
        heartIcon = new Image(CatapultGame.atlas.findRegion("heart"));
        skin = new Skin(Gdx.files.internal("skin1.json"));

        this.level = level;
        this.score = score;

        HealthBar healthBar = new HealthBar(level.getPlayer());
        // The label starts from the score passed in, so a carried-over total shows at once.
        scoreLabel = new Label(String.format("%01d", score), skin.get("smallText", Label.LabelStyle.class));
        Table table = new Table();
        table.add(heartIcon).width(32).height(32).padRight(16);
        table.add(healthBar).width(100).height(16);
        table.row();
        table.add(coinIcon).width(32).height(36).padRight(16).padTop(6);
        table.add(scoreLabel).align(Align.left);
        addActor(table);

        level.addToMainStage(this);

    }

    public int getScore(){return score;}
    public void addScore(int amount){

        // The cap is checked against the score before adding, so 99980 plus 50 gives 100030. From
        // 99990 up, later amounts are ignored, but the label is still rewritten.
        if(score<99990) {
            score = score + amount;
        }

        scoreLabel.setText(score + "");
    }

    /**
     * Group removal does not free the skin, so the owner must call this once, after which the
     * label style's resources are gone.
     */
    public void releaseSkin(){skin.dispose();}
}
