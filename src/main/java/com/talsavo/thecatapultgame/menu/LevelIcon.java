/*
 * Builds a level-select button from stacked atlas images: a hidden highlight, the base icon that
 * sets the group's size, a pressed overlay, and either a lock or the level number with an accept
 * mark. It starts locked and untouchable; unlock() shows the number, enables touch and starts the
 * highlight pulsing, which act() drives each frame. A capture listener makes the icon itself the
 * target of the events it receives, and a click listener shows the pressed overlay while touched.
 */
package com.talsavo.thecatapultgame.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talsavo.thecatapultgame.CatapultGame;

public class LevelIcon extends Group {

    private int levelNumber;
    private Image highlightImage;
    private Image iconImage;
    public Image pressedImage;
    private Image lockImage;
    private Image acceptImage;
    private Label levelLabel;

    private boolean pulsingUp = false;
    private boolean pulsing = false;

    public LevelIcon(int levelNumber) {
        this.levelNumber = levelNumber;

        highlightImage = new Image(CatapultGame.atlas.findRegion("level_icon_hilite"));
        this.addActor(highlightImage);
        highlightImage.setVisible(false);

        iconImage = new Image(CatapultGame.atlas.findRegion("level_icon"));
        this.addActor(iconImage);
        // The group takes the base icon's size, and every later centring uses it.
        this.setSize(iconImage.getWidth(), iconImage.getHeight());

        highlightImage.setX((this.getWidth() - highlightImage.getWidth()) / 2);
        highlightImage.setY((this.getHeight() - highlightImage.getHeight()) / 2);

        pressedImage = new Image(CatapultGame.atlas.findRegion("level_icon_dwn"));
        this.addActor(pressedImage);
        pressedImage.setX(iconImage.getX() + (iconImage.getWidth() - pressedImage.getWidth()) / 2);
        pressedImage.setY(iconImage.getY() + (iconImage.getHeight() - pressedImage.getHeight()) / 2);
        pressedImage.setVisible(false);

        lockImage = new Image(CatapultGame.atlas.findRegion("lock"));
        lockImage.setX((this.getWidth() - lockImage.getWidth()) / 2);
        lockImage.setY((this.getHeight() - lockImage.getHeight()) / 2);

        acceptImage = new Image(CatapultGame.atlas.findRegion("acceptBtn"));
        // The accept mark is anchored bottom-right and pushed 6 px past the right edge: with a
        // width of 100 and a 30 px image, x is 76 and the image ends at 106.
        acceptImage.setX(this.getWidth() - acceptImage.getWidth() + 6);
        acceptImage.setY(0);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = CatapultGame.font;
        labelStyle.fontColor = new Color(255);

        levelLabel = new Label((new StringBuilder()).append(levelNumber).toString(), labelStyle);
        levelLabel.setX((this.getWidth() - levelLabel.getWidth()) / 2);
        levelLabel.setY((this.getHeight() - levelLabel.getHeight()) / 2);

        // The label was never added, so removing it here does nothing; the call leaves only the
        // lock shown.
        setLocked(true);

        addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // Each captured event is retargeted to this group and marked handled by returning
                // true, so listeners see the icon rather than a child image as the target.
                event.setTarget(LevelIcon.this);
                return true;
            }
        });

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressedImage.setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressedImage.setVisible(false);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLocked(boolean locked) {
        if (locked) {
            levelLabel.remove();
            addActor(lockImage);
        } else {
            lockImage.remove();
            addActor(levelLabel);
            addActor(acceptImage);
        }

        // Both branches leave touch disabled; only unlock() turns it on.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        // Alpha moves 4 units per second, so a full fade takes 0.25 s; at 60 fps each step is
        // about 0.067. It first fades down from the image's current alpha and reverses at each end
        // after clamping.
        if (pulsing) {
            float alpha = highlightImage.getColor().a;
            if (pulsingUp) {
                alpha += 4f * delta;
                if (alpha >= 1.0f) {
                    alpha = 1.0f;
                    pulsingUp = false;
                }
            } else {
                alpha -= 4f * delta;
                if (alpha < 0f) {
                    alpha = 0f;
                    pulsingUp = true;
                }
            }
            highlightImage.setColor(1f, 1f, 1f, alpha);
        }
        super.act(delta);
    }

    /**
     * Unlike setLocked(false), this adds no accept mark.
     */
    public void unlock() {
        lockImage.remove();
        addActor(levelLabel);
        setTouchable(Touchable.enabled);
        highlightImage.setVisible(true);
        pulsing = true;
    }
}
