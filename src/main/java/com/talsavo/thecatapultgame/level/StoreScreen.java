/*
 * Shows a store screen laid out as a 3 by 5 grid of numbered icons over a background, plus a back
 * button. Each icon's lock state comes from the saved unlocked level. Leaving happens through
 * dispatchEvent: 1 for the back button or the Escape/Back key, and 2 when an icon is clicked.
 * Before event 2 fires, the clicked icon's number is stored in selectedItem so the receiver can
 * read it through getSelectedItem.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.menu.LevelIcon;
import com.game.stage.StageGame;

public class StoreScreen extends StageGame {
    private Group itemGroup;
    private ImageButton backButton;
    public int selectedItem = 0;
    private Skin skin;

    /**
     * One listener instance is shared by every icon, and the clicked icon is told apart by its own
     * number.
     */
    private ClickListener itemClickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            LevelIcon levelIcon = (LevelIcon)event.getTarget();
            // This must be set before dispatchEvent(2), since the handler reads it during
            // dispatch.
            selectedItem = (levelIcon.getLevelNumber());
            if(CatapultGame.soundEnabled)CatapultGame.soundManager.playSound("click.ogg");
            dispatchEvent(2);
        }
    };

    public StoreScreen()
    {
        skin = new Skin(Gdx.files.internal("skin.json"));

        //add bg
        addOverlayActor(new Image(CatapultGame.atlas.findRegion("store_bg")), true, false);

        itemGroup  = new Group();

        addToMainStage(itemGroup);

        backButton = new ImageButton(new TextureRegionDrawable(CatapultGame.atlas.findRegion("backBtn")),
                new TextureRegionDrawable(CatapultGame.atlas.findRegion("backBtn_dwn")));
        backButton.setPosition(50, 50);
        addToMainStage(backButton);
        backButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(CatapultGame.soundEnabled)CatapultGame.soundManager.playSound("click.ogg");
                dispatchEvent(1);
            }
        });

        // Counter numbers the icons 1 to 15 in row-major order, left to right and then down.
        int counter = 1;
        int row = 0;
        int col = 0;
        float tx = 0;
        float ty = 0;
        int unlockedLevel = CatapultGame.progress.getUnlockedLevel();
        for(row = 0; row < 3; row++)
        {
            for(col = 0; col < 5; col++)
            {
                LevelIcon levelIcon = new LevelIcon(counter);
                itemGroup.addActor(levelIcon);

                // The size is taken from the first icon only, and every cell is spaced by that
                // size plus a 30-pixel gap.
                if(tx == 0)
                {
                    tx = levelIcon.getWidth();
                    ty = levelIcon.getHeight();
                }

                levelIcon.setX(col*(tx + 30));
                // Row 0 goes at the top, because y = (2 - row) * (ty + 30). With ty = 100, row 0
                // sits at y = 260 and row 2 at y = 0.
                levelIcon.setY((2-row)*(ty + 30));

                // Icons below the unlocked level are shown as unlocked, the icon equal to it goes
                // through unlock(), and higher ones keep the state LevelIcon gives them.
                if(counter < unlockedLevel){levelIcon.setLocked(false);}
                if(counter == unlockedLevel){levelIcon.unlock();}
                levelIcon.addListener(itemClickListener);
                counter++;
            }
        }

        // Width is five icons plus four gaps, e.g. 5 * 100 + 120 = 620, which is used to centre
        // the group horizontally and keep it 30 pixels below the top edge.
        itemGroup.setWidth(5 * tx + 4*30);
        itemGroup.setHeight((3 *ty + (2)*30));

        itemGroup.setX(getStageWidth()/2 - itemGroup.getWidth()/2);
        itemGroup.setY(getStageHeight() - itemGroup.getHeight() - 30);

        // The grid starts fully transparent and fades to opaque over 0.4 seconds.
        itemGroup.setColor(1, 1, 1, 0);
        itemGroup.addAction(Actions.alpha(1, .4f));
    }

    public int getSelectedItem()
    {
        return selectedItem;
    }

    @Override
    public void dispose() {
        skin.dispose();
        super.dispose();
    }

    @Override
    public boolean keyUp(int keycode) {
        if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK)
        {
            if(CatapultGame.soundEnabled)CatapultGame.soundManager.playSound("click.ogg");
            dispatchEvent(1);
            return true;
        }

        return super.keyUp(keycode);
    }

}
