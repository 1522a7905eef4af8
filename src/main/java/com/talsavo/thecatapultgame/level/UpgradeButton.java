/*
 * Builds an upgrade button from three stacked atlas images (normal, pressed and maxed) plus the
 * level and cost labels it is handed, sized to the normal image. A capture listener makes the
 * group the target of every event from its children. A click listener swaps the normal and pressed
 * images on touch down and touch up. setMaxed switches to the maxed image and disables touch.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talsavo.thecatapultgame.CatapultGame;

public class UpgradeButton extends Group {

	private Label levelLabel;
	private Label costLabel;
	public Image normalImage;
    public Image pressedImage;
	private Image maxImage;

	public UpgradeButton(int value, Label levelLabel, Label costLabel, String normalRegion, String pressedRegion, String maxRegion) {

		// create components

        this.levelLabel = levelLabel;
        this.costLabel = costLabel;

 		// create some images
		normalImage = new Image(CatapultGame.atlas.findRegion(normalRegion));
		// The size comes from the normal image, so the group's touch area matches it.
		setSize(normalImage.getWidth(), normalImage.getHeight());
        pressedImage = new Image(CatapultGame.atlas.findRegion(pressedRegion));

		addActor(normalImage);
        addActor(pressedImage);

        this.maxImage = new Image(CatapultGame.atlas.findRegion(maxRegion));

        // All three images share the normal image's position so they overlay exactly; only one is
        // shown at a time.
        this.maxImage.setX(normalImage.getX());
        this.maxImage.setY(normalImage.getY());
        addActor(this.maxImage);
        this.maxImage.setVisible(false);

        pressedImage.setX(normalImage.getX());
        pressedImage.setY(normalImage.getY());
        pressedImage.setVisible(false);

        this.maxImage.setX(normalImage.getX());
        this.maxImage.setY(normalImage.getY());



        // The labels become children of this group. The level label sits 56 up and a third across,
        // the cost label 10 up and a fifth across, in the group's coordinates.
        addActor(this.levelLabel);
        addActor(this.costLabel);
        this.levelLabel.setPosition(normalImage.getWidth() / 3, getY() + 56);
        this.costLabel.setPosition(normalImage.getWidth() / 5, getY() + 10);


        // events on child actors are retargeted to this group
        this.addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // Retargeting lets a touch on any label or image count as a touch on the whole
                // button.
                event.setTarget(UpgradeButton.this);
                return true;
            }
        });

        this.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                normalImage.setVisible(false);
                pressedImage.setVisible(true);
                return super.touchDown(event,x,y,pointer,button);
            }
             @Override
             public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                 // Restores the normal image whether or not the touch ended over the button.
                 pressedImage.setVisible(false);
                 normalImage.setVisible(true);
                 super.touchUp(event,x,y,pointer,button);
             }
        });
	}



    /**
     * Nothing in this class shows the normal image or re-enables touch afterwards.
     */
    public void setMaxed()
    {
        normalImage.setVisible(false);
        pressedImage.setVisible(false);
        maxImage.setVisible(true);
        costLabel.setVisible(false);
        this.setTouchable(Touchable.disabled);

    }

	public void act(float delta) {
		super.act(delta);
	}

}
