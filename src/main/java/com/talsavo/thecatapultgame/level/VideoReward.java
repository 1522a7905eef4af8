/*
 * Holds the free and loading images on the video button. On every act it shows the loading image
 * while active and the free image otherwise. setActive only stores the flag, so the swap appears
 * at the next act.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class VideoReward extends Group {

	/* overlay images */
	private Image freeImage;
	private Image videoImage;

	/* indicates if the video loading image should be shown */
	private boolean active;

	public VideoReward(Image freeImage, Image videoImage) {
		this.freeImage = freeImage;
		this.videoImage = videoImage;
		addActor(freeImage);
		addActor(videoImage);
	}

	public void setActive(boolean active) {

		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void act(float delta) {
		super.act(delta);

		if (isActive()) {
			freeImage.setVisible(false);
			videoImage.setVisible(true);
		} else {
			freeImage.setVisible(true);
			videoImage.setVisible(false);
		}
	}

}
