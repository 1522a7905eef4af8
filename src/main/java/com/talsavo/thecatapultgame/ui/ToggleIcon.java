/*
 * Stacks two images in one group so that exactly one shows: the normal image or the highlighted
 * one. setHighlighted keeps the flag and both visibilities in step, and the constructor starts the
 * icon unhighlighted.
 */
package com.talsavo.thecatapultgame.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An icon that shows either its normal or its highlighted image.
 */
public class ToggleIcon extends Group {

    private final Image normalImage;
    private final Image highlightedImage;
    private boolean highlighted;

    public ToggleIcon(Image normal, Image highlighted) {
        normalImage = normal;
        highlightedImage = highlighted;
        // The group takes the normal image's size; the highlighted image keeps its own size.
        setSize(normal.getWidth(), normal.getHeight());
        addActor(normalImage);
        addActor(highlightedImage);
        setHighlighted(false);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        highlightedImage.setVisible(highlighted);
        normalImage.setVisible(!highlighted);
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
