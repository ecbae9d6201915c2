/*
 * A shop screen where the player buys or equips spaceman parts by category and buys gold. create
 * builds the header, the animated spaceman, one slot per catalog category along the bottom and a
 * two-row grid of cards for the current category. layoutItems and createPageItem rebuild that grid
 * whenever selectType changes category. update polls input each frame and routes a touch to the
 * gold panel, the header, the category slots or the grid; purchaseItem spends runner.totalScore,
 * swaps the spaceman's textures and reloads its animation. The gold panel, built lazily by
 * showGoldShop, offers a rewarded video and store products whose callbacks credit totalScore
 * through ShopListener or a purchase listener, and the chosen category is saved in dispose and
 * restored in the constructor.
 */
package game.level;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.pay.Transaction;

import app.engine.input.GameInputAdapter;
import app.engine.input.InputState;
import app.engine.input.PartsCatalog;
import app.engine.input.ScreenManager;

import app.entity.AnimatedEntity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;

import ui.BitmapLabel;

import app.anim.AnimationPlayer;

import java.util.ArrayList;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;

import static com.raldavik.mkenin.runner.RunnerScreen.arialFont;
import static com.raldavik.mkenin.runner.RunnerScreen.aspectRatio;
import static com.raldavik.mkenin.runner.RunnerScreen.assets;
import static com.raldavik.mkenin.runner.RunnerScreen.playSound;
import static com.raldavik.mkenin.runner.RunnerScreen.playSoundWithVolume;
import static com.raldavik.mkenin.runner.RunnerScreen.viewOffsetX;
import static com.raldavik.mkenin.runner.RunnerScreen.viewOffsetY;
import static com.raldavik.mkenin.runner.RunnerScreen.viewWidth;

/**
 * runner, batch, uiCamera and game are not declared here and come through BaseScreen; render and
 * update skip all work until create has set background.
 */
public class SpaceShopScreen extends BaseScreen
{
    /**
     * Replaced by createSpaceman on each part change, so render and update always use the newest
     * actor.
     */
    SpacemanActor spaceman;
    /**
     * Cards of the gold panel, created once by showGoldShop; card 0 is the rewarded-video card and
     * later cards hold store products, with trailing entries left null when a product has no
     * price.
     */
    ShopItem[] shopItems;
    Sprite background;
    Sprite menuButton;
    Sprite levelsIcon;
    /**
     * Shows runner.totalScore and is updated by hand after every change to it.
     */
    BitmapLabel goldLabel;

    BitmapLabel goldTitleLabel;
    Sprite panel;
    Sprite prevPageButton;
    Sprite nextPageButton;
    Sprite closeButton;
    /**
     * Drawn once over the background, and a second time under the panel to darken the screen
     * further while the panel is open.
     */
    Sprite fadeBack;
    ShopItem[] pageItems;               // items of the current type
    /**
     * Both arrays hold one entry per catalog category, indexed by category, and each refreshSlot
     * call replaces the two sprites at its index.
     */
    Sprite[] slotSprites;
    Sprite[] slotIcons;
    float textScale = 0.55f;
    /**
     * Index 0 scrolls back and index 1 forward; each is drawn only when scrolling that way is
     * possible.
     */
    Sprite[] pageArrows = new Sprite[2];
    boolean initialized = false;
    /**
     * Page of the gold panel: each page shows three cards starting at row * 3, and only pages 0
     * and 1 can be reached.
     */
    int row = 0;
    boolean showingPanel = false;
    /**
     * Category whose items fill the grid; it also decides which bottom slot is highlighted.
     */
    int currentType = PartsCatalog.BOOTS;
    /**
     * Set in create from the space left under the header: rowGap becomes the card height and
     * itemSize the card width.
     */
    float rowGap = 0;
    float itemSize = 0;
    int visibleCount = 0;               // items visible on screen at once
    int scrollOffset = 0;               // first visible item index
    float originX;                      // first slot X position
    float itemSpacing = 30;            // gap between slots
    ArrayList<PartsCatalog.PartItem> typeItems;                // items of current type
    /**
     * Set by ShopListener.onAdReady and checked before a rewarded video is offered.
     */
    boolean videoRewarded = false;
    /**
     * Gold promised by the video card; ShopListener.onReward credits it when it is positive.
     */
    int pendingGold = 0;

    public SpaceShopScreen(ScreenManager game)
    {
        super(game);
        // Ad events for this screen go to ShopListener, which updates the gold fields of this
        // instance.
        runner.rewardCallback =  new ShopListener();
        // The price text of the ad-disable product is fetched only when billing exists, no message
        // is pending yet and ads are disabled; both platform branches ask for the same key.
        if (runner.billing != null && runner.pendingMessage == null && runner.adsDisabled) {
            if(Gdx.app.getType() == Application.ApplicationType.Android)
            {
                runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
            }
            else
            {
                runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
            }
            if(runner.pendingMessage != null) Gdx.app.log("billing ads info - ",runner.pendingMessage);
            else Gdx.app.log("billing ads info - ","null");
        }

        // Touches are read in uiCamera coordinates, the same space every sprite here is laid out
        // in.
        runner.setInput(new GameInputAdapter(uiCamera));
        // The back key (4) closes the panel or the shop (slot 3), not the app.
        Gdx.input.setCatchKey(Keys.BACK, true);

        runner.reportEvent("spaceattack","ShopState","ShopState");
        originX = 500;
        // Restores the category saved by dispose; typeItems must be set here because create calls
        // layoutItems, which reads it.
        currentType = Gdx.app.getPreferences("settingsSpace").getInteger("currentType", PartsCatalog.BOOTS);
        typeItems = runner.partsCatalog.categories.get(currentType);
        runner.hideBanner();
    }


    @Override
    public void dispose()
    {
        // flush writes the preference to storage, so the category is still there when the shop is
        // opened in a later session.
        runner.saveAllSettings();
        Preferences settings = Gdx.app.getPreferences("settingsSpace");
        settings.putInteger("currentType", currentType);
        settings.flush();
    }

    @Override
    public void create()
    {
        Texture backTexture = assets.getTexture("menu");
        // Without the menu texture nothing can be built, so the app exits; background stays null
        // and render and update keep skipping.
        if (backTexture == null)
        {
            Gdx.app.exit();
            return;
        }
        // region height is clamped to the texture height
        int height = (int) (1024.0f / aspectRatio);
        // For an aspectRatio of 1.6 the region is 640 pixels high, unless the texture itself is
        // shorter.
        if(height > backTexture.getHeight()) height = backTexture.getHeight();
        TextureRegion backRegion = new TextureRegion(backTexture, 5, 0, 1014, height);
        background = new Sprite(backRegion);
        background.setSize(viewWidth,853);

        fadeBack = new Sprite(assets.getTexture("fadeback"));
        fadeBack.setSize(viewWidth,853);


        menuButton = new Sprite(assets.getTexture("guibuttons"),512,0,128,128);
        menuButton.setSize(94.77778f, 94.77778f);
        menuButton.setPosition(20,833 - menuButton.getHeight());

        levelsIcon = new Sprite(assets.getTexture("levelsIconsElements"),0,256,384,128);
        levelsIcon.setSize(270,90);
        levelsIcon.setCenter(viewOffsetX, 805);

        // Right-aligned, so a growing score extends leftward from a fixed point inside the header
        // icon.
        goldLabel = new BitmapLabel(arialFont, runner.totalScore+"");
        goldLabel.setScale(textScale);
        goldLabel.setPosition(levelsIcon.getX() + levelsIcon.getWidth() / 1.4f, levelsIcon.getY() + levelsIcon.getHeight() / 2.0f + 1, com.badlogic.gdx.utils.Align.right);
        goldLabel.setColor(1,1,1,1);

        // true makes the spaceman start off screen and fly in.
        createSpaceman(true);

        // refreshSlot writes into both arrays, so they are allocated before the loop fills them.
        slotSprites = new Sprite[runner.partsCatalog.categories.size()];
        slotIcons = new Sprite[runner.partsCatalog.categories.size()];
        for (int i = 0; i < slotSprites.length; i++)
        {
            refreshSlot(i);
        }
        // Space left for the grid is 853 minus the header icon (90), the slot (100) and a 60
        // margin, so 603; rowGap is then 301.5 and itemSize about 215.4.
        float topAreaBottom = 853 - levelsIcon.getHeight() - slotSprites[0].getHeight() - 60;
        rowGap = topAreaBottom / 2f;
        itemSize = rowGap / 1.4f;
        // Columns that fit right of originX at itemSize + 4 each: with viewWidth 1280 that is
        // (1280 - 500) / 219.4 = 3.56, truncated to 3, so visibleCount is 6.
        int slotsPerRow = (int) ((viewWidth - originX) / (itemSize + 4));
        visibleCount = slotsPerRow * 2;  // two rows
        // layoutItems depends on rowGap and itemSize computed just above.
        layoutItems();
        // Page arrows at both ends of the visible item columns
        pageArrows[0] = new Sprite(assets.getTexture("levelsButtons"), 0, 0, 128, 128);
        pageArrows[0].setSize(94.77778f, 94.77778f);
        // Cards are centered on their posX, so the back arrow sits itemSize / 1.6 left of the
        // first column's center.
        pageArrows[0].setCenter(originX - itemSize / 1.6f, viewOffsetY);
        pageArrows[1] = new Sprite(assets.getTexture("levelsButtons"), 128, 0, 128, 128);
        pageArrows[1].setSize(94.77778f, 94.77778f);
        // The forward arrow sits the same distance right of the last visible column, column
        // visibleCount / 2 - 1.
        pageArrows[1].setCenter(originX + ((visibleCount / 2 - 1) * (itemSpacing + itemSize) + itemSize / 1.6f), viewOffsetY );
    }

    @Override
    public void resume()
    {

    }

    @Override
    public void render()
    {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // background is null until create finishes, so nothing is drawn before then.
        if(background != null)
        {
            batch.setProjectionMatrix(uiCamera.combined);
            batch.begin();
            background.draw(batch);
            fadeBack.draw(batch);
            menuButton.draw(batch);
            levelsIcon.draw(batch);
            goldLabel.draw(batch);
            spaceman.draw();

            // draw visible page items
            int drawn = 0;
            // Scrolling moves cards on screen with moveBy, so this loop only picks the window that
            // starts at scrollOffset and stops after visibleCount cards.
            for (int i = scrollOffset; i < pageItems.length && drawn < visibleCount; i++, drawn++)
            {
                if (pageItems[i] != null) pageItems[i].draw(batch);
            }

            // draw page arrows
            if (scrollOffset > 0) pageArrows[0].draw(batch);
            // The forward arrow shows while cards remain past the window; with 10 cards and
            // visibleCount 6 it shows until scrollOffset reaches 4.
            if (scrollOffset < pageItems.length - visibleCount) pageArrows[1].draw(batch);


            // Icons are drawn before the translucent slot sprites, so each slot frame tints the
            // icon under it.
            for (Sprite icon : slotIcons) icon.draw(batch);
            for (Sprite slot : slotSprites) slot.draw(batch);

            if (showingPanel)
            {
                // Drawing fadeBack again darkens everything behind the panel.
                fadeBack.draw(batch);
                panel.draw(batch);
                closeButton.draw(batch);
                goldTitleLabel.draw(batch);
                // The back button appears only on page 1 and the forward button only on page 0,
                // and neither when three cards fit on one page.
                if (row > 0 && shopItems.length > 3)
                {
                    prevPageButton.draw(batch);
                }
                if (row == 0 && shopItems.length > 3)
                {
                    nextPageButton.draw(batch);
                }
                int count = 0;
                // Draws up to three cards from row * 3, skipping null entries left by products
                // without a price.
                for (int i = row * 3; i < shopItems.length && count < 3; i++, count++)
                {
                    if (shopItems[i] != null) shopItems[i].draw(batch);
                }
            }


            batch.end();
        }
    }


    @Override
    public void update(float delta)
    {
        if(background != null)
        {
            spaceman.update(delta);

            handleInput();
            if(!initialized)
            {
                 initialized = true;
            }

        }
    }


    /**
     * One card's sprites and labels, used both by gold-panel cards from setupShopItem and by grid
     * cards from createPageItem; any part may be null and is then skipped.
     */
    static class ShopItem {
        Sprite frame;                     // cell background
        Sprite coinIcon;
        Sprite subIcon;
        Sprite priceBg;
        BitmapLabel priceLabel;
        Sprite icon;
        Sprite buyButton;
        BitmapLabel buyLabel;
        /**
         * Store product id; null marks the rewarded-video card.
         */
        String adKey;
        /**
         * Gold granted by a panel card, or the price of a grid card; purchaseItem sets it to zero
         * once a grid item is bought.
         */
        int goldAmount = 0;
        /**
         * Position of the item in the current category list; used by grid cards only.
         */
        int typeIndex = 0;
        Sprite bonusIcon;

        /**
         * Paint order sets the overlap: later parts cover earlier ones, and the buy label is
         * painted last so it stays readable.
         */
        void draw(SpriteBatch batch) {

            if (frame    != null) frame.draw(batch);
            if(coinIcon != null) coinIcon.draw(batch);
            if(subIcon != null) subIcon.draw(batch);
            if(priceBg != null) priceBg.draw(batch);
            if(priceLabel != null) priceLabel.draw(batch);
            if (icon     != null) icon.draw(batch);

            if (buyButton != null) buyButton.draw(batch);
            if(bonusIcon != null) bonusIcon.draw(batch);
            if (buyLabel  != null) buyLabel.draw(batch);

        }

        /**
         * Shifts every part of the card horizontally by dx while the grid scrolls.
         */
        void moveBy(float dx) {
            if (frame     != null) frame.setX(frame.getX() + dx);
            if (coinIcon  != null) coinIcon.setX(coinIcon.getX() + dx);
            if (subIcon   != null) subIcon.setX(subIcon.getX() + dx);
            if (priceBg   != null) priceBg.setX(priceBg.getX() + dx);
            if (icon      != null) icon.setX(icon.getX() + dx);
            if (buyButton != null) buyButton.setX(buyButton.getX() + dx);
            // The label is placed from the already moved button rather than shifted, so it keeps
            // its place on the button.
            if (buyLabel  != null && buyButton != null)
                buyLabel.setPosition(buyButton.getX() + buyButton.getWidth() / 2f, buyButton.getY() + buyButton.getHeight() / 2f, com.badlogic.gdx.utils.Align.center);
            if(bonusIcon != null) bonusIcon.setX(bonusIcon.getX() + dx);
             // Priced cards keep the coin over the button's left side and a right-aligned price,
             // the same layout createPageItem gives them.
             if(goldAmount > 0 && buyLabel != null && buyButton != null && bonusIcon != null)
             {
                 bonusIcon.setCenter(buyButton.getX() + buyButton.getWidth() / 2.4f,buyButton.getY() + buyButton.getHeight() / 1.4f);
                 buyLabel.setPosition(buyButton.getX() + buyButton.getWidth() * 0.9f, buyButton.getY() + buyButton.getHeight() / 2.7f, com.badlogic.gdx.utils.Align.right);
             }

        }
    }


    /**
     * Builds panel card i in column col (0 to 2); priceStr must parse as an integer because it
     * becomes goldAmount, and a null buyStr makes a video card with a video icon and no label.
     */
    void setupShopItem(int i, int col, String priceStr, String buyStr, String adKey)
    {
        shopItems[i] = new ShopItem();
        shopItems[i].frame = new Sprite(assets.getTexture("shopItem"),0,0,274,384);
        float width = panel.getWidth() * 0.224f;
        shopItems[i].frame.setSize(width, width * 1.4f);
        // Cards are width * 1.1 apart, leaving a tenth of a card width between columns.
        shopItems[i].frame.setPosition(panel.getX() + panel.getWidth() * 0.143f + col * width * 1.1f, panel.getY() + panel.getHeight() * 0.245f);


        shopItems[i].icon = new Sprite(assets.getTexture("shopItem"),277,0,235,229);
        shopItems[i].icon.setSize(width * 0.85f, width * 0.85f);
        shopItems[i].icon.setCenter(shopItems[i].frame.getX() + shopItems[i].frame.getWidth() / 2.0f, shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.63f);

        // Card i takes the 128-pixel cell at position i of the goldpurchase strip, so the strip
        // needs a cell for every card.
        shopItems[i].coinIcon = new Sprite(assets.getTexture("goldpurchase"),i * 128,0,128,128);
        // Cards after index 3 draw their coin image larger.
        float k = 0.80f; if(i > 3) k = 0.95f;
        shopItems[i].coinIcon.setSize(shopItems[i].icon.getWidth() * k, shopItems[i].icon.getHeight() * k);
        shopItems[i].coinIcon.setCenter(shopItems[i].icon.getX() + shopItems[i].icon.getWidth() / 2.0f, shopItems[i].icon.getY() + shopItems[i].icon.getHeight() / 2.0f);

        shopItems[i].priceBg = new Sprite(assets.getTexture("shopItem"),310,230,202,44);
        shopItems[i].priceBg.setSize(shopItems[i].icon.getWidth() * 0.6f, shopItems[i].icon.getWidth() * 0.15f);
        shopItems[i].priceBg.setCenter(shopItems[i].icon.getX() + shopItems[i].icon.getWidth() / 2.0f, shopItems[i].icon.getY() + shopItems[i].icon.getHeight() * 0.1f);

        shopItems[i].priceLabel = new BitmapLabel(arialFont, ""+priceStr);
        shopItems[i].priceLabel.setScale(0.4f);
        shopItems[i].priceLabel.setPosition(shopItems[i].priceBg.getX() + shopItems[i].priceBg.getWidth() / 2.0f, shopItems[i].priceBg.getY() + shopItems[i].priceBg.getHeight() / 2.0f, com.badlogic.gdx.utils.Align.center);


        shopItems[i].buyButton = new Sprite(assets.getTexture("shopItem"),278,275,234,109);
        shopItems[i].buyButton.setSize(width * 0.85f, width * 0.35f);
        shopItems[i].buyButton.setCenter(shopItems[i].frame.getX() + shopItems[i].frame.getWidth() / 2.0f, shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.17f);

        if(buyStr == null)
        {
            shopItems[i].bonusIcon = new Sprite(assets.getTexture("videoIcon"));
            shopItems[i].bonusIcon.setSize(shopItems[i].buyButton.getWidth() * 0.50f,shopItems[i].buyButton.getHeight() * 0.8f);
            shopItems[i].bonusIcon.setCenter(shopItems[i].buyButton.getX() + shopItems[i].buyButton.getWidth() / 2.0f, shopItems[i].buyButton.getY() + shopItems[i].buyButton.getHeight() / 2.0f);
            // The video button is narrowed after the icon was centered on the wider button; both
            // keep the same center.
            shopItems[i].buyButton.setSize(width * 0.65f, width * 0.35f);
            shopItems[i].buyButton.setCenter(shopItems[i].frame.getX() + shopItems[i].frame.getWidth() / 2.0f, shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.17f);
        }
        else
        {

            shopItems[i].buyLabel = new BitmapLabel(arialFont, ""+buyStr);
            shopItems[i].buyLabel.setScale(0.45f);
            shopItems[i].buyLabel.setPosition(shopItems[i].buyButton.getX() + shopItems[i].buyButton.getWidth() / 2.0f, shopItems[i].buyButton.getY() + shopItems[i].buyButton.getHeight() / 2.0f, com.badlogic.gdx.utils.Align.center);
        }

        shopItems[i].adKey = adKey;
        shopItems[i].goldAmount = Integer.parseInt(priceStr);

    }


    /**
     * Switching category rebuilds the grid from scroll 0 and refreshes all slots so the highlight
     * moves; the textures are requested again through assets.getOrLoadLateTexture.
     */
    void selectType(int index)
    {
        // Runs before layoutItems and refreshSlot, which request the textures they need again
        // after this call.
        assets.disposeLateAssets();
        currentType = index;
        typeItems = runner.partsCatalog.categories.get(currentType);
        // Scrolling restarts because layoutItems places the first column at originX again.
        scrollOffset = 0;
        layoutItems();
        for (int i = 0; i < slotSprites.length; i++) refreshSlot(i); // refresh active item icons
    }

    /**
     * Rebuilds the bottom slot of one category from that category's active item, so it must run
     * again after the active item or the current category changes.
     */
    void refreshSlot(int typeIndex)
    {
        String shopname;
        // Gloves show image 5 and boots image 1 of the active item; every other category shows
        // image 0.
        if(typeIndex == PartsCatalog.GLOVES) shopname = runner.partsCatalog.categories.get(typeIndex).get(runner.partsCatalog.getActiveIndex(typeIndex)).imagePaths.get(5);
        else if(typeIndex == PartsCatalog.BOOTS) shopname = runner.partsCatalog.categories.get(typeIndex).get(runner.partsCatalog.getActiveIndex(typeIndex)).imagePaths.get(1);
        else shopname = runner.partsCatalog.categories.get(typeIndex).get(runner.partsCatalog.getActiveIndex(typeIndex)).imagePaths.get(0);
        Texture t = assets.getOrLoadLateTexture(shopname, shopname);

        slotSprites[typeIndex] = new Sprite(assets.getTexture("shopItem"), 277, 0, 235, 229);
        slotSprites[typeIndex].setSize(100, 100);
        slotSprites[typeIndex].setColor(1,1,1,0.8f);
        // Slots are 120 apart starting at viewOffsetX - 590; category 2, for example, starts at
        // viewOffsetX - 350.
        slotSprites[typeIndex].setPosition(viewOffsetX - 600+ 10 + typeIndex * 120, 10);

        slotIcons[typeIndex] = new Sprite(t);
        slotIcons[typeIndex].flip(true, false);
        // ratio keeps the texture's aspect, since the sizes below choose only the width.
        float ratio = (float)t.getHeight() / t.getWidth();

        float iconAdjustY = 0;
        if(typeIndex == PartsCatalog.BODY_PARTS || typeIndex == PartsCatalog.SHOULDERS)
        {
            slotIcons[typeIndex].setSize(70, 70 * ratio);
        }
        else if(typeIndex == PartsCatalog.GUNS)
        {
            PartsCatalog.PartItem pi = runner.partsCatalog.getPart(typeIndex);
            slotIcons[typeIndex].setSize(60 * pi.scaleX , 60 * ratio * pi.scaleX);
            // Guns scale with the item's scaleX and are lowered by 10 * scaleX.
            iconAdjustY = -10 * pi.scaleX;
        }
        else if(typeIndex == PartsCatalog.BOOTS || typeIndex == PartsCatalog.GLOVES)
        {
            slotIcons[typeIndex].setSize(80 , 80 * ratio);
            iconAdjustY = -10;
        }
        else slotIcons[typeIndex].setSize(80 , 80 * ratio);

        // Inactive categories get a gray icon; the current one gets a fainter frame raised from y
        // 10 to 20.
        if(typeIndex != currentType) slotIcons[typeIndex].setColor(Color.GRAY);
        else
        {
            slotSprites[typeIndex].setColor(1,1,1,0.6f);
            slotSprites[typeIndex].setPosition(viewOffsetX - 600+ 10 + typeIndex * 120, 20);
        }

        slotIcons[typeIndex].setCenter(slotSprites[typeIndex].getX() + slotSprites[typeIndex].getWidth() / 2.0f ,
                slotSprites[typeIndex].getY() + slotSprites[typeIndex].getHeight() / 2.0f + iconAdjustY);
    }


    // Creates one shop item cell for paged layout
    ShopItem createPageItem(float size, float posX, float topY, int price, int itemIndex)
    {
        // size is the card width and rowGap its height, with posX and topY as the card's center;
        // only the frame of the active item stays untinted.
        ShopItem item = new ShopItem();
        item.frame = new Sprite(assets.getTexture("shopItem"), 0, 0, 274, 384);
        item.frame.setSize(size, rowGap);
        item.frame.setCenter(posX, topY);
        if(runner.partsCatalog.getActiveIndex(currentType) != itemIndex) item.frame.setColor(Color.GRAY);

        item.icon = new Sprite(assets.getTexture("shopItem"), 277, 0, 235, 229);
        item.icon.setSize(size * 0.85f, size * 0.85f);
        item.icon.setCenter(item.frame.getX() + item.frame.getWidth() / 2f, item.frame.getY() + item.frame.getHeight() * 0.63f);

        // The part image goes into the coinIcon field; gloves use image 5, other categories image
        // 0.
        String img = currentType == PartsCatalog.GLOVES
                ? typeItems.get(itemIndex).imagePaths.get(5)
                : typeItems.get(itemIndex).imagePaths.get(0);

        Texture t = assets.getOrLoadLateTexture(img, img);
        item.coinIcon = new Sprite(t);
        float ratio = (float) t.getHeight() / t.getWidth();


        // A divisor of 2 centers the image on the icon; guns use 1.5 / scaleX instead, so with
        // scaleX 1 the image sits two thirds of the way across and up.
        float subScaleX = 2f;
        float subScaleY = 2f;
        float ss = 0.8f;
        if(currentType == PartsCatalog.BOOTS)
        {
            float subW = item.icon.getWidth() * 0.4f;
            item.coinIcon.flip(true, false);                   // flip boots
            item.coinIcon.setSize(subW, subW * ratio);
            // Boots sit left of and above the icon's center, at width / 2.7 and height / 1.7.
            item.coinIcon.setCenter(item.icon.getX() + item.icon.getWidth() / 2.7f,
                    item.icon.getY() + item.icon.getHeight() / 1.7f);
        } else
        {
            if(currentType == PartsCatalog.GUNS)
            {
                // Gun images size with scaleX: scaleX 1 gives 0.65 of the icon width.
                ss = 0.65f * typeItems.get(itemIndex).scaleX;
                subScaleX = 1.5f / typeItems.get(itemIndex).scaleX;
                subScaleY = 1.5f / typeItems.get(itemIndex).scaleX;

            }
            else if(currentType == PartsCatalog.BODY_PARTS) ss = 0.65f;

            float subW = item.icon.getWidth() * ss;
            item.coinIcon.setSize(subW, subW * ratio);
            if(currentType == PartsCatalog.GUNS)
            {
                // Rotating about the sprite's center keeps the turned gun where setCenter places
                // it.
                item.coinIcon.setOriginCenter();
                item.coinIcon.rotate(-45);
                item.coinIcon.flip(false, true);
            }
            else
            {
                item.coinIcon.flip(true, false);
            }

            item.coinIcon.setCenter(item.icon.getX() + item.icon.getWidth() / subScaleX,
                    item.icon.getY() + item.icon.getHeight() / subScaleY);
        }

        if(currentType == PartsCatalog.BOOTS || currentType == PartsCatalog.BODY_PARTS)
        {
            // h is the on-screen size per texel of the main image, so the second image keeps the
            // same scale relative to it.
            float h = item.coinIcon.getWidth() / t.getWidth();
            String bonus =  typeItems.get(itemIndex).imagePaths.get(1);
            Texture tb = assets.getOrLoadLateTexture(bonus, bonus);
            item.subIcon = new Sprite(tb);
            float bonusRatio = (float) tb.getHeight() / tb.getWidth();
            float bw = tb.getWidth() * h;
            item.subIcon.flip(true, false);
            item.subIcon.setSize(bw, bw * bonusRatio);
            item.subIcon.setCenter(item.icon.getX() + item.icon.getWidth() / 2.0f,
                    item.icon.getY() + item.icon.getHeight() / 3.3f);
            if(currentType == PartsCatalog.BODY_PARTS)
            {
                // Body parts enlarge the second image by 1.5 and move it left of the icon's
                // center.
                item.subIcon.setSize(bw * 1.5f, bw * bonusRatio*1.5f);
                item.subIcon.setCenter(item.icon.getX() + (item.icon.getWidth() / 3.2f),
                        item.icon.getY() + (item.icon.getHeight() / 2.0f));
            }
        }

        // buy button
        item.buyButton = new Sprite(assets.getTexture("shopItem"), 278, 275, 234, 109);
        item.buyButton.setSize(size * 0.85f, size * 0.35f);
        item.buyButton.setCenter(item.frame.getX() + item.frame.getWidth() / 2f,
                item.frame.getY() + item.frame.getHeight() * 0.17f);

        // Priced items show their price; free items read active for the catalog's active index and
        // SET otherwise.
        if (price > 0) item.buyLabel = new BitmapLabel(arialFont, price + "");
        else if(runner.partsCatalog.getActiveIndex(currentType) == itemIndex) item.buyLabel = new BitmapLabel(arialFont, "active");
        else item.buyLabel = new BitmapLabel(arialFont, "SET");
        item.buyLabel.setScale(0.65f);

        // Priced cards get a coin over the button's left side and a right-aligned price, matching
        // the layout moveBy keeps for goldAmount > 0.
        if(price > 0)
        {
            item.bonusIcon = new Sprite(assets.getTexture("goldpurchase"),0,0,128,128);
            item.bonusIcon.setSize(item.buyButton.getWidth() * 0.65f,item.buyButton.getHeight()*1.4f);
            item.bonusIcon.setCenter(item.buyButton.getX() + item.buyButton.getWidth() / 2.4f,item.buyButton.getY() + item.buyButton.getHeight() / 1.4f);
            item.buyLabel.setPosition(item.buyButton.getX() + item.buyButton.getWidth() * 0.9f, item.buyButton.getY() + item.buyButton.getHeight() / 2.7f, com.badlogic.gdx.utils.Align.right);
        }
        else item.buyLabel.setPosition(item.buyButton.getX() + item.buyButton.getWidth() / 2f, item.buyButton.getY() + item.buyButton.getHeight() / 2f, com.badlogic.gdx.utils.Align.center);

        item.goldAmount = price;
        item.typeIndex = itemIndex;
        return item;
    }


    // Layouts items for paged mode - fills pageItems array
    void layoutItems()
    {
        // Cards fill columns top then bottom: item 0 top of column 0, item 1 bottom of column 0,
        // item 2 top of column 1, which is why a scroll step is 2.
        pageItems = new ShopItem[typeItems.size()];
        // The top row is centered rowGap / 2 + 10 above viewOffsetY and the bottom row rowGap / 2
        // - 5 below it.
        float topY = viewOffsetY +  (rowGap/2f) +  10;
        int col = 0;
        boolean isTop = true;
        for (int i = 0; i < pageItems.length; i++)
        {
            pageItems[i] = createPageItem(itemSize, originX + col * (itemSpacing + itemSize), topY,
                    runner.partsCatalog.getPrice(currentType, i), i);
            isTop = !isTop;
            // The column advances only after a bottom-row card has been placed.
            if (!isTop) { topY = viewOffsetY - (rowGap/2f) + 5; } else { topY = viewOffsetY +  (rowGap/2f) +  10; col++; }
        }
    }


    /**
     * true starts the actor left of the screen at x -284.33 and moves it to viewOffsetX / 6; false
     * places it straight at viewOffsetX / 5.
     */
    void createSpaceman(boolean bFlag)
    {
        spaceman =  new SpacemanActor("spaceman",batch);
        spaceman.setScale(142.16667f, 142.16667f);
        if(bFlag)
        {
            spaceman.setAnchor(-284.33334f,viewOffsetY * 0.8f);
            spaceman.moveTo(viewOffsetX / 6f,viewOffsetY * 0.8f,0f,0.9f);
        }
        else
        {
           spaceman.setAnchor(viewOffsetX / 5f,viewOffsetY * 0.8f);
        }

    }

    /**
     * Swaps in the chosen part's textures, then rebuilds the spaceman animation with finishLoading
     * before creating a new actor; assets.loading is raised only around this load.
     */
    void loadSpaceman(int type)
    {
        assets.loading = true;
        loadSpacemanParts(type);
        assets.queueAnimation("spaceman/space2.scml","spaceman");
        assets.finishLoading();
        assets.loading = false;

        createSpaceman(false);
    }

    /**
     * Buys the item if it has a price, then makes it active; with too little gold the gold panel
     * opens instead and nothing else changes.
     */
    void purchaseItem(ShopItem item)
    {
        int price = runner.partsCatalog.getPrice(currentType, item.typeIndex);
        if (price > 0)
        {
            if (runner.totalScore < price)
            {
                showGoldShop();
                return;
            }
            // Gold is deducted and saved before the catalog price is reset.
            runner.totalScore = runner.totalScore - price;
            runner.saveBallLevels();

            goldLabel.setText(runner.totalScore + "");
            runner.partsCatalog.resetPrice(currentType, item.typeIndex);
            String cat = "buy_item_"+currentType + item.typeIndex;
            runner.reportEvent("spaceattack",cat,cat);
            runner.reportEvent("spaceattack","buy_item_spaceman","buy_item_spaceman");
            // The label is recentered and the coin icon dropped, so the card now has the layout of
            // a free item.
            item.buyLabel.setPosition(item.buyButton.getX() + item.buyButton.getWidth() / 2.0f, item.buyButton.getY() + item.buyButton.getHeight() / 2.0f, com.badlogic.gdx.utils.Align.center);
            playSound("moneta");
            item.goldAmount = 0;
            item.bonusIcon = null;
        }

        // SET previous active item button
        pageItems[runner.partsCatalog.getActiveIndex(currentType)].buyLabel.setText("SET");
        // The previous active card is reset before loadSpaceman calls setActive, because after
        // that getActiveIndex returns the new item.
        pageItems[runner.partsCatalog.getActiveIndex(currentType)].frame.setColor(Color.GRAY);

        item.frame.setColor(Color.WHITE);
        // Mark current as active
        item.buyLabel.setText("active");

        // refreshSlot follows loadSpaceman so the slot shows the newly active item.
        loadSpaceman(item.typeIndex);
        refreshSlot(currentType);
    }

    void loadSpacemanParts(int index)
    {
        // Every image of the chosen item is copied onto the asset key named by item 0's path at
        // the same position, so each item needs at least as many imagePaths as item 0. Unloading
        // "spaceman" afterwards lets the next queueAnimation build it again.
        for(int i = 0; i < typeItems.get(0).imagePaths.size();i++)
        {
            String srcPath = typeItems.get(index).imagePaths.get(i);
            String destKey = typeItems.get(0).imagePaths.get(i);
            assets.reload(srcPath, destKey);
        }
        assets.disposeAnimation("spaceman");
        // Records the choice; purchaseItem, createPageItem and refreshSlot read it back through
        // getActiveIndex.
        runner.partsCatalog.setActive(currentType,index);
    }


    /**
     * Builds the panel and its cards on first use only; later calls just show it again, so product
     * prices are read once.
     */
    void showGoldShop()
    {
        if(panel == null)
        {
            String panelName = "panel";
            panel = new Sprite(assets.getTexture(panelName));
            panel.setSize(1023.344f, 767.69995f);
            panel.setCenter(viewOffsetX,viewOffsetY * 1.2f);

            closeButton = new Sprite(new TextureRegion(runner.getTexture("stwindow"),4, 338, 60, 62));
            closeButton.setSize(127.94999f, 127.94999f);
            closeButton.setCenter(panel.getX() + panel.getWidth() - 105.88965f, panel.getY() + panel.getHeight() - 113.73333f);

            goldTitleLabel = new BitmapLabel(arialFont, runner.getFirstText("goldStr"));
            goldTitleLabel.setScale(1.1f);
            goldTitleLabel.setPosition(panel.getX() + panel.getWidth() / 2.0f, panel.getY() + panel.getHeight() * 0.78f, com.badlogic.gdx.utils.Align.center);
            goldTitleLabel.setColor(Color.GOLDENROD);

            prevPageButton = new Sprite(assets.getTexture("levelsButtons"),0,0,128,128);
            prevPageButton.setSize(94.77778f, 94.77778f);
            prevPageButton.setCenter(panel.getX() + panel.getWidth() * 0.08f, panel.getY() + panel.getHeight() / 2.1f);

            nextPageButton = new Sprite(assets.getTexture("levelsButtons"),128,0,128,128);
            nextPageButton.setSize(94.77778f, 94.77778f);
            nextPageButton.setCenter(panel.getX() + panel.getWidth() * 0.92f, panel.getY() + panel.getHeight() / 2.1f);

            boolean withAds = true;

           // When the second purchase amount has no price text, the panel holds only the video
           // card.
           if(runner.getPriceText("com.ads.space."+RunnerScreen.purchaseAmounts[1]) == null)
           {
               withAds = false;
               shopItems = new ShopItem[1];
           }
           else shopItems = new ShopItem[RunnerScreen.purchaseAmounts.length + 1];
            // Card 0 is the video reward, worth 300 gold.
            setupShopItem(0, 0, "300", null, null);
            if (withAds)
            {
                String price = "", product = "";
                int col = 1;
                for (int i = 0; i < RunnerScreen.purchaseAmounts.length; i++)
                {
                    product = "com.ads.space." + RunnerScreen.purchaseAmounts[i];
                    price = runner.getPriceText(product);
                    // The loop stops at the first product without a price, leaving the later cards
                    // null.
                    if (price == null) break;
                    setupShopItem(i+1, col, RunnerScreen.purchaseAmounts[i], price, product);
                    // Columns cycle 0, 1, 2: card 1 goes in column 1, card 2 in column 2 and card
                    // 3 back in column 0 on page 1.
                    if (col == 2) col = 0; else col++;
                }
            }
        }
        showingPanel = true;
    }


    public void handleInput()
    {

        if(InputState.isJustPressedOnAnyPad(3))
        {
            if (showingPanel)
            {
                showingPanel = false;
                return;
            }
            game.popScreen();
            playSoundWithVolume("changescreen", 0.5f);
        }
        else
            {
            // Only the first pointer with a fresh touch is handled each frame; each branch returns
            // once it has acted.
            int i = 0;
            while(i < InputState.count())
            {
                if(InputState.isJustPressed(i, InputState.K_TOUCH))
                {
                    Vector2 touchPoint = InputState.getPosition(i);
                    // While the panel is open every touch goes to it, so the header and the grid
                    // underneath do not react.
                    if (showingPanel) { handleShopTouch(touchPoint); return; }
                    if (levelsIcon.getBoundingRectangle().contains(touchPoint)) { runner.reportEvent("spaceattack","ShowGoldShop","ShowGoldShop"); showGoldShop(); return; }

                    if(menuButton.getBoundingRectangle().contains(touchPoint))
                    {
                        game.popScreen();
                        playSoundWithVolume("changescreen",0.5f);
                        return;
                    }

                    handleTouch(touchPoint);
                    return;
                }
                i++;
            }
        }

    }

    void handleShopTouch(Vector2 touchPoint)
    {
        // The back and forward buttons sit at opposite sides of the panel, so one touch cannot
        // change the row twice.
        if (closeButton.getBoundingRectangle().contains(touchPoint)) { showingPanel = false; return; }
        if (row > 0 && shopItems.length > 3 && prevPageButton.getBoundingRectangle().contains(touchPoint)) row--;
        if (row == 0 && shopItems.length > 3 && nextPageButton.getBoundingRectangle().contains(touchPoint)) row++;

        // check items in current row
        int count = 0;
        for (int i = row * 3; i < shopItems.length && count < 3; i++, count++)
        {
            ShopItem item = shopItems[i];
            if (item != null && item.buyButton.getBoundingRectangle().contains(touchPoint))
            {
                // Any buy button closes the panel before its action starts.
                showingPanel = false;

                if (item.adKey == null)
                {
                    // videoRewarded is true only once onAdReady has fired; otherwise a toast
                    // reports that no video is available.
                    runner.openRewardPanel();
                    if(videoRewarded)
                    {
                        runner.reportEvent("spaceattack","rewardGold","rewardGold");
                        // The reward is held in pendingGold and credited only when
                        // ShopListener.onReward arrives.
                        pendingGold = item.goldAmount;
                        runner.showRewardVideo();
                    }
                    else
                    {
                        runner.showToast(runner.getFirstText("noVideoStr"));
                    }

                }
                else
                {
                    // amount is copied to a final local so the purchase callback can credit it
                    // later.
                    final int amount = item.goldAmount;
                     runner.reportEvent("spaceattack","TryBuyGold_" + amount,"TryBuyGold_" + amount);
                    runner.registerPurchase(item.adKey, new RunnerScreen.PurchaseListener()
                    {
                        @Override
                        public void onPurchase(Transaction callback)
                        {
                            runner.totalScore += amount;
                            goldLabel.setText(runner.totalScore + "");
                            runner.saveBallLevels();
                        }
                    });
                }
            }
        }
    }

    void handleTouch(Vector2 touchPoint)
    {
        // Category slots are checked first; touching the current category does nothing.
        for(int i = 0; i < slotSprites.length;i++)
        {
            if(slotSprites[i].getBoundingRectangle().contains(touchPoint))
            {
                if(i != currentType)
                {
                    selectType(i); return;
                }
                return;
            }
        }

        // Check item buy button clicks
        for (int i = scrollOffset; i < pageItems.length && i < scrollOffset + visibleCount; i++) {
            ShopItem item = pageItems[i];
            // buy current item
            int price =  runner.partsCatalog.getPrice(currentType, item.typeIndex);
            // The active item cannot be bought or set again; owned items (price 0) react to a
            // touch anywhere on the card, priced ones only on the button.
            if(runner.partsCatalog.getActiveIndex(currentType) != item.typeIndex)
            {
                if(item.buyButton.getBoundingRectangle().contains(touchPoint) ||
                        (price == 0 && item.frame.getBoundingRectangle().contains(touchPoint))) { purchaseItem(item); return; }
            }

        }

        // Check page arrows (2-row mode: scroll by 2 slots per arrow press)
        int step = 2;
        // Each arrow press moves scrollOffset by two items, one column, and shifts every card by
        // one column width.
        if (pageArrows[0].getBoundingRectangle().contains(touchPoint) && scrollOffset > 0) { scrollOffset -= step; for (int i = 0; i < pageItems.length; i++) pageItems[i].moveBy(itemSize + itemSpacing); }
        if (pageArrows[1].getBoundingRectangle().contains(touchPoint) && scrollOffset < pageItems.length - visibleCount) { scrollOffset += step; for (int i = 0; i < pageItems.length; i++) pageItems[i].moveBy(-(itemSize + itemSpacing)); }
    }


    static class SpacemanActor extends AnimatedEntity
    {
        public SpacemanActor(String name, SpriteBatch batch)
        {
            super(name, batch, 0);
        }

        @Override
        public void setFrame(int index)
        {

            // A new player is made each time a frame index is set, replacing any earlier animation
            // state.
            player = new AnimationPlayer(animationData.data.getEntity(index));

            playAnim("flying",20,true);

            player.play();
            player.stop();
        }
    }

    class ShopListener extends PlatformBridge.RewardCallback
    {
        @Override
        public void onAdReady()
        {
            videoRewarded = true;
        }

        @Override
        public void onReward(String type, int amount)
        {
            // pendingGold is set only by the video card, so a reward adds gold only after that
            // card has been used.
            if(pendingGold > 0)
            {
                runner.totalScore += pendingGold;
                goldLabel.setText(runner.totalScore+"");
                runner.saveBallLevels();
            }
        }
    }
}
