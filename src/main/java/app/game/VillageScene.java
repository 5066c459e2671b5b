/*
 * Runs the village overworld: a scrolling tile map with a walking hero, pickup items, box
 * collision and triggers, a talk/work menu, a sleep-and-rest cycle, and a scripted tour.
 * onKeyPress and onKeyRelease set the walking pose as keys go down and up, update acts on
 * GameState.pendingKey and then clears it, and paint moves the hero, draws the world, collects
 * items and overlays menus and the tour script. State shared with the rest of the game lives in
 * gameData (map origin, hero position and pose, item slots and counts, money, days) and in
 * GameState (screen size, pendingKey, screenState). sceneStage chooses the open overlay, and
 * gameData.tourRunning switches key handling between free play and tour dialog. dispose releases
 * everything and must be the last call.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.GameFacade;
import app.ui.TextPager;
import entry.GameCanvas;

/**
 * Constructing an instance loads every asset and starts the background music straight away; there
 * is no separate start call, and dispose is the matching teardown.
 */
public class VillageScene {

    /**
     * Image loading, most drawing, random numbers and sound go through this facade taken from the
     * canvas; it is nulled only at the very end of dispose.
     */
    private GameFacade facade = null;

    /**
     * Shared game data taken from the canvas. This scene reads and writes the map origin, hero
     * position and pose, item slots and counts, money and days through it, so changes are visible
     * to anything else holding the same object.
     */
    private GameSettings gameData = null;

    //全局变量
    private Image[][]  worldTiles=null;
    /**
     * Sixteen hero frames, picked through frameOrder[pose][frameIndex] rather than by pose
     * directly.
     */
    private Image[]  heroFrames=null;
    /**
     * Building overlays, one per houseSpots row in the same order; drawHouses draws them after the
     * hero, so a building covers him.
     */
    private Image[]  houseImages=null;
    /**
     * Twelve item images. An item's image index also selects its counter in gameData.itemCounts,
     * and indexes 9 to 11 are the items charged as the work fee.
     */
    private Image[]  itemImages=null;

    /**
     * Map-coordinate top-left corners for houseImages; drawHouses adds mapX and mapY to each to
     * get its screen position.
     */
    private int[][] houseSpots={
            {439+0,201+0},{21+0,709+0},{1+0,954+0},
            {398+0,451+0},{517+0,430+0},{517+0,491+0}
    };

    /**
     * The row index is gameData.heroPose and the values index heroFrames. Walking and pickup rows
     * all have 4 entries and standing rows have 1. Standing always resets frameIndex to 0, so
     * frameIndex stays in range whenever the pose changes.
     */
    private int[][] frameOrder={{0},{1,0,2,0},{4},{5,4,6,4},{8},{9,8,10,8},{12},{13,12,14,12},
            {3,3,3,3},{7,7,7,7},
            {11,11,11,11},{15,15,15,15}};

    /**
     * Position within the current frameOrder row. Walking and pickup poses advance it modulo the
     * row length, so in a 4-entry row it goes 1, 2, 3, then back to 0.
     */
    private int frameIndex =0;//动画帧索引
    /**
     * Map-coordinate boxes. Type -1 and 10 only block. Type 0 is the sleep box, 1 to 5 and 101
     * request another area through gameData.building, and 11 opens the talk/work menu.
     */
    private int[][] collisionBoxes={
            {0+0,0+0,47+0,164+0,-1},{21+0,179+0,26+0,21+0,-1},{48+0,159+0,26+0,31+0,-1},{61+0,179+0,27+0,33+0,-1},
            {81+0,167+0,21+0,32+0,-1},{96+0,170+0,35+0,45+0,-1},{289+0,105+0,17+0,36+0,-1},{146+0,141+0,8+0,59+0,-1},
            {155+0,141+0,10+0,53+0,-1},{166+0,140+0,8+0,50+0,-1},{176+0,140+0,11+0,50+0,-1},{188+0,139+0,31+0,51+0,-1},
            {146+0,110+0,88+0,30+0,-1},{235+0,107+0,17+0,23+0,-1},{253+0,107+0,12+0,58+0,-1},{265+0,108+0,23+0,33+0,-1},
            {308+0,106+0,10+0,50+0,-1},{476+0,0+0,32+0,65+0,-1},{541+0,1+0,442+0,35+0,-1},{551+0,37+0,432+0,18+0,-1},
            {554+0,60+0,30+0,21+0,-1},{586+0,56+0,27+0,34+0,-1},{616+0,56+0,20+0,23+0,-1},{679+0,56+0,27+0,33+0,-1},
            {709+0,56+0,27+0,22+0,-1},{729+0,70+0,26+0,24+0,-1},{757+0,59+0,26+0,23+0,-1},{806+0,56+0,48+0,31+0,-1},
            {825+0,86+0,4+0,64+0,-1},{865+0,73+0,5+0,40+0,-1},{873+0,55+0,19+0,25+0,-1},{941+0,61+0,44+0,47+0,-1},
            {509+0,1+0,33+0,35+0,-1},{0+0,250+0,171+0,193+0,-1},{172+0,246+0,33+0,197+0,-1},{205+0,246+0,37+0,197+0,-1},
            {304+0,200+0,6+0,231+0,-1},{293+0,211+0,9+0,220+0,-1},{281+0,215+0,9+0,216+0,-1},{267+0,224+0,12+0,207+0,-1},
            {252+0,230+0,12+0,202+0,-1},{242+0,239+0,9+0,193+0,-1},{349+0,226+0,8+0,205+0,-1},{309+0,395+0,40+0,36+0,-1},
            {358+0,268+0,387+0,68+0,-1},{538+0,236+0,207+0,38+0,-1},{827+0,201+0,5+0,46+0,-1},{809+0,229+0,15+0,128+0,-1},
            {885+0,156+0,6+0,144+0,-1},{893+0,195+0,91+0,114+0,-1},{893+0,188+0,54+0,8+0,-1},{892+0,176+0,26+0,7+0,-1},
            {892+0,172+0,19+0,5+0,-1},{892+0,167+0,10+0,6+0,-1},{91+0,444+0,40+0,117+0,-1},{219+0,444+0,25+0,52+0,-1},
            {239+0,451+0,63+0,54+0,-1},{0+0,520+0,16+0,38+0,-1},{167+0,536+0,69+0,60+0,-1},{266+0,549+0,66+0,61+0,-1},
            {387+0,512+0,63+0,46+0,-1},{358+0,338+0,74+0,80+0,-1},{434+0,339+0,22+0,61+0,-1},{459+0,353+0,73+0,46+0,-1},
            {533+0,338+0,61+0,61+0,-1},{642+0,337+0,103+0,62+0,-1},{809+0,357+0,97+0,61+0,-1},{957+0,357+0,28+0,61+0,-1},
            {535+0,487+0,256+0,109+0,-1},{535+0,596+0,34+0,65+0,-1},{572+0,596+0,23+0,65+0,-1},{639+0,596+0,86+0,65+0,-1},
            {726+0,596+0,53+0,65+0,-1},{780+0,596+0,21+0,32+0,-1},{803+0,487+0,183+0,95+0,-1},{850+0,584+0,135+0,295+0,-1},
            {34+0,635+0,387+0,59+0,-1},{365+0,694+0,56+0,218+0,-1},{524+0,709+0,24+0,204+0,-1},{549+0,723+0,53+0,189+0,-1},
            {601+0,822+0,80+0,90+0,-1},{635+0,723+0,215+0,65+0,-1},{683+0,788+0,301+0,124+0,-1},{1+0,730+0,364+0,182+0,-1},
            {218+0,141+0,33+0,31+0,0},{219+0,171+0,8+0,13+0,0},{131+0,443+0,88+0,43+0,1},{131+0,486+0,60+0,11+0,1},
            {131+0,497+0,40+0,7+0,1},{130+0,503+0,32+0,5+0,1},{131+0,508+0,22+0,8+0,1},{0+0,493+0,91+0,19+0,101},
            {906+0,357+0,52+0,61+0,2},{597+0,596+0,39+0,65+0,3},{804+0,584+0,44+0,43+0,4},{594+0,336+0,48+0,63+0,5},
            {359+0,62+0,87+0,115+0,10},{446+0,66+0,33+0,30+0,10},{50+0,696+0,30+0,33+0,11},{653+0,789+0,28+0,31+0,11}

    };

    //物品可能出现的区域 {x,y,宽,高}
    private int[][] itemSpots={
            {5,200,51,49},{60,217,131,24},{365,218,77,43},
            {526,95,82,56},{645,96,54,51},{605,189,44,36},
            {705,188,36,37},{936,135,41,40},{16,577,50,50},
            {91,577,55,47},{330,442,59,49},{450,422,59,53},
            {426,586,56,63},{781,686,54,34},{693,422,45,46},
            {886,928,58,43},{427,950,54,43},{191,920,65,50}
    };

    //item={x,y,imageIndex,是否碰撞,slotIndex}
    private Vector placedItems=null;//地图上的物品

    /**
     * Set by update when confirm is pressed while standing against an item and cleared by
     * collectItems when the item is taken; while it is set, update starts no new pickup.
     */
    private boolean pickupPending =false;
    /**
     * Key that began the current walk, recorded by onKeyPress from a standing pose. update's
     * soft-left branch uses it in place of a released key to decide whether the walk stops, then
     * clears it.
     */
    private int lastKey =0;
    /**
     * True while a direction key is down. getZone only ends a walk carried on through a zone when
     * this is false, so a key still held keeps the hero walking past the zone's edge.
     */
    public boolean keyHeld = false;
    /**
     * Tour script position read by runStoryScript and advanceDialog. Steps 3, 9, 13, 18, 20, 22,
     * 26 and 30 show a line; every other step walks until a map-origin threshold is passed.
     */
    private int storyStep = 0;     // 剧情阶段
    /**
     * Counts paints spent in the resting stage 101; when it reaches 20 the rest completes and it
     * is reset to 0.
     */
    private int waitTicks = 0;

    //对话框
    private Image[] dialogImages=null;
    /**
     * Page of the current line, passed to drawPageOn and reset to 0 on each new line.
     */
    private int dialogPage =0;
    /**
     * drawPageOn's result: [0] more pages of the line follow, [1] the page is still being
     * revealed ([1] is also passed back to it as its revealing argument).
     */
    private boolean[] dialogFlags=null;
    /**
     * Index into the current lines array. Every lines array in this scene has one entry, so the
     * first time it is raised to 1 the dialog ends and its owner resets it to 0.
     */
    private int dialogLine =0;
    /**
     * Highlighted entry of the stage 1 menu, 0 for talk and 1 for work. It goes back to 0 whenever
     * a choice is taken, so the menu reopens on talk.
     */
    private int menuChoice =0;
    /**
     * One pager shared by every dialog in the scene, together with dialogFlags and dialogPage;
     * only one dialog may be on screen at a time.
     */
    private TextPager dialogBox=new TextPager();
    /**
     * Which work-fee requirement is missing: [0] to [2] for item images 9 to 11 and [3] for money.
     * handleStageInput sets at most one, and leaving stage 4 clears all four.
     */
    private boolean[] shortageFlags = {false,false,false,false};

    /**
     * Alternates between 1 and 0 while walking or picking up; a frame advances only on a paint
     * where it is 1, so animation runs at half the paint rate. Every stop sets it to 1, so the
     * next walk advances on its first paint.
     */
    public int frameTimer =1;//用于动画播放的计时器
    /**
     * 1 when the latest clearOfItems call found the hero touching an item and 0 otherwise; update
     * requires 1 before it starts a pickup.
     */
    private int itemContact=0;
    /**
     * getZone sets this false while the hero is inside a zone and back to true once he leaves one.
     */
    private boolean releaseStopsWalk=true;//左右松键时是否停下
    /**
     * Open overlay: 0 free walking, 1 talk/work menu, 2 fisherman line, 3 work fee panel, 4
     * shortage notice, 100 sleep question, 101 resting. clearOfBoxes opens 1 and 100; the key
     * handlers and paint move between the others.
     */
    private int sceneStage=0;

    //构造方法
    public VillageScene(GameCanvas canvas)
    {
        // Both references must be set before loadAssets runs, because it uses the facade and
        // gameData immediately.
        facade=canvas.facade;
        gameData=canvas.gameData;
        // Eleven rows of seventeen tiles. drawMap and moveHero derive the map's size from this
        // shape and from tile [0][0]'s dimensions, so every tile is assumed to be the same size.
        worldTiles = new Image[11][17];
        heroFrames = new Image[16];
        houseImages = new Image[6];
        itemImages = new Image[12];
        dialogImages = new Image[3];
        placedItems = new Vector();
        GameState.activeScene =0;
        // loadAssets runs last because it fills the arrays allocated above and reads gameData for
        // item state.
        loadAssets();
    }

    //初始化方法
    public void loadAssets(){
        //加载地图
        for(int row=0;row<worldTiles.length;row++)
        {
            for(int col=0;col<worldTiles[row].length;col++)
            {
                // Tiles load as /image/map/world/<row>_<col>.png; row 2, column 5 comes from
                // 2_5.png.
                worldTiles[row][col]=facade.loadImage(new StringBuffer().append("/image/map/world/").append(row).append("_").append(col).append(".png").toString());
            }
        }
        //加载人物
        for(int i=0;i<heroFrames.length;i++)
        {
            heroFrames[i]=facade.loadImage(new StringBuffer().append("/image/hero/").append(i).append(".png").toString());
        }
        //加载地图中的建筑
        for(int i=0;i<houseImages.length;i++)
        {
            // House overlays share the tile folder but carry an a prefix, a0.png to a5.png, so
            // their names never clash with the row_col tile names.
            houseImages[i]=facade.loadImage(new StringBuffer().append("/image/map/world/").append("a").append(i).append(".png").toString());
        }
        //加载地图中的物体
        for(int i=0;i<itemImages.length;i++)
        {
            // Item image i comes from /image/items/i.png, so its file number is also its
            // itemCounts index.
            itemImages[i]=facade.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString());
        }

        // While tourRunning is true, no items are placed.
        if(!gameData.tourRunning)
        {
            //地图上没有水果
            if(gameData.itemsPlaced==0)
            {
                // itemsPlaced 0 means items have never been placed. Every spot gets one and is
                // marked 0, then itemsPlaced is set so later loads take the else branch.
                for (int i = 0; i < itemSpots.length; i++)
                {
                    //生成新的水果。并且从水果包移除生成的水果
                    int[] item=  {
                            itemSpots[i][0]+facade.randomInt(itemSpots[i][2]-30),
                            itemSpots[i][1]+facade.randomInt(itemSpots[i][3]-21),
                            facade.randomInt(itemImages.length),
                            0,
                            i
                    };
                    // Slot i is kept in [4] so collectItems can mark the right spotStates entry.
                    // The x offset bound passed to randomInt is width minus 30 and the y bound
                    // height minus 21; for spot {5,200,51,49} those are 21 and 28.
                    placedItems.addElement(item);
                    gameData.spotStates[i]=0;
                }
                gameData.itemsPlaced =1;
            }
            else
            {
                //地图上有水果
                for (int i = 0; i < itemSpots.length; i++) {
                    //生成新的水果。并且从水果包移除生成的水果
                    if(gameData.spotStates[i]==0)
                    {
                        // Only spots still marked 0 get an item, but its position and image are
                        // rolled again on each load, so an uncollected item can move within its
                        // spot and change kind between visits.
                        int[] item=  {
                                itemSpots[i][0]+facade.randomInt(itemSpots[i][2]-30),
                                itemSpots[i][1]+facade.randomInt(itemSpots[i][3]-21),
                                facade.randomInt(itemImages.length),
                                0,
                                i
                        };
                        placedItems.addElement(item);
                    }
                }
            }

            // Free play starts dialogs with flag 0 true and flag 1 false, the pair the fisherman
            // line in stage 2 reads first.
            dialogFlags=new boolean[]{true, false};
        }
        else
        {
            // The tour starts with both flags true, the same pair every tour line is reset to when
            // it finishes.
            dialogFlags=new boolean[]{true, true};
        }

        //对话用的图片
        dialogImages[0]=facade.loadImage("/image/photo/0.png");
        // Portrait 1 (7.png) is drawn only with the fisherman line and portrait 2 only with tour
        // lines; image 0 is the box drawn under the dialog text in both, and under the stage 1
        // menu.
        dialogImages[1]=facade.loadImage("/image/photo/7.png");
        dialogImages[2]=facade.loadImage("/image/photo/2.png");

        // Background music starts at GameState.soundVolume; update's soft-left branch later calls
        // facade.releaseSound.
        facade.playSound("/audio/1.mid","audio/midi", GameState.soundVolume,-1);
    }

    //更新方法
    public void update()
    {
        // In free play update handles pickup, the menus and the soft-left exit; during the tour
        // the keys only reach advanceDialog.
        if(!gameData.tourRunning)
        {
            if(sceneStage ==0)
            {
                //站立且碰到物品时按确认键拾取
                if((gameData.heroPose==0||gameData.heroPose==2||gameData.heroPose==4||gameData.heroPose==6)&&itemContact==1&&!pickupPending&&(GameState.pendingKey==GameState.KEY_FIRE||GameState.pendingKey==GameState.KEY_NUM5))
                {
                    // Pickup needs a standing pose, sceneStage 0 and itemContact 1 from the last
                    // walking step. pickupPending keeps repeated confirm presses from restarting
                    // the pose until collectItems clears it.
                    pickupPending =true;
                    // Each standing pose maps to its pickup pose as 8 plus half its value: 0 to 8,
                    // 2 to 9, 4 to 10, 6 to 11. moveHero later maps the pickup pose back to the
                    // same standing pose.
                    switch (gameData.heroPose)
                    {
                        case 0:
                            gameData.heroPose =8;
                            break;
                        case 2:
                            gameData.heroPose =9;
                            break;
                        case 4:
                            gameData.heroPose =10;
                            break;
                        case 6:
                            gameData.heroPose =11;
                            break;
                    }
                }
            }

            //处理菜单按键
            handleStageInput();

            //--------------------------------------------------
            //以下是按键
            if(sceneStage ==100)
            {
                // Stage 100 is the sleep question: confirm, soft left or 5 start resting (101),
                // soft right goes back to walking, and any other key leaves the question open.
                switch (GameState.pendingKey)
                {
                    case GameState.KEY_FIRE:
                    case GameState.KEY_SOFT_LEFT:
                    case GameState.KEY_NUM5:
                        sceneStage =101;
                        break;
                    case GameState.KEY_SOFT_RIGHT:
                        sceneStage =0;
                        break;
                }
            }
            //未确定睡眠或者信息收藏
            else if(sceneStage !=100&&sceneStage !=101)
            {
                // Not when this -6 has just paid for the claw game (screenState 22).
                if(GameState.pendingKey==GameState.KEY_SOFT_LEFT&&GameState.screenState==10)
                {
                    // A walking hero is stopped just as onKeyRelease would stop him, with lastKey
                    // standing in for the released key, so a left/right walk inside a zone keeps
                    // its pose.
                    if(gameData.heroPose ==1||gameData.heroPose ==3||gameData.heroPose ==5||gameData.heroPose ==7)
                    {
                        keyHeld =false;
                        switch (lastKey)
                        {
                            case GameState.KEY_RIGHT: case GameState.KEY_LEFT: case GameState.KEY_NUM4: case GameState.KEY_NUM6:
                                if(releaseStopsWalk)
                                {
                                    gameData.heroPose--;
                                    frameTimer =1;//停在刚落地帧
                                }
                                break;
                            case GameState.KEY_DOWN: case GameState.KEY_UP: case GameState.KEY_NUM2: case GameState.KEY_NUM8:
                                gameData.heroPose--;
                                frameTimer =1;//停在刚落地帧
                                break;
                            default:
                                break;
                        }
                    }//行走状态解除
                    lastKey =0;
                    GameState.screenState =41;
                    facade.releaseSound();
                }
            }
        }
        else
        {
            // While tourRunning is true, keys only advance the dialog.
            advanceDialog();
        }

        // Each key is consumed by one update: clearing pendingKey here drops a press that no
        // branch handled instead of carrying it into the next tick.
        GameState.pendingKey=0;
    }

    //监听按键
    public void onKeyPress(int keyCode)
    {
        // Key presses are ignored for the whole tour, so runStoryScript alone sets the pose then.
        if(!gameData.tourRunning)
        {
            if(sceneStage==0)
            {
                // A direction is taken only from a standing pose in stage 0. A walk must therefore
                // stop before another direction starts, and open menus freeze movement.
                if(gameData.heroPose ==0||gameData.heroPose ==2||gameData.heroPose ==4||gameData.heroPose ==6)
                {
                    // lastKey records any key pressed while standing in stage 0, not only
                    // directions, and is overwritten by the next such press.
                    lastKey = keyCode;
                    switch (keyCode) {
                        case GameState.KEY_RIGHT: case  GameState.KEY_NUM6:
                            keyHeld = true;
                            gameData.heroPose = 1;
                            break;
                        case GameState.KEY_LEFT: case  GameState.KEY_NUM4:
                            keyHeld = true;
                            gameData.heroPose = 3;
                            break;
                        case GameState.KEY_DOWN: case  GameState.KEY_NUM8:
                            keyHeld = true;
                            gameData.heroPose = 7;
                            break;
                        case GameState.KEY_UP: case  GameState.KEY_NUM2:
                            keyHeld = true;
                            gameData.heroPose = 5;
                            break;                }
                }
            }
        }
    }

    public void onKeyRelease(int keyCode)
    {
        // Releases are ignored during the tour as well; otherwise a release could decrement a pose
        // the script had just set.
        if(!gameData.tourRunning)
        {
            if(gameData.heroPose==1||gameData.heroPose ==3|| gameData.heroPose == 5||gameData.heroPose == 7)
            {
                keyHeld = false;
                // Releasing any direction ends the current walk, not only the key that started it.
                // Left/right releases are ignored while releaseStopsWalk is false, so the hero
                // keeps walking through a zone until getZone stops him.
                switch (keyCode) {
                    case GameState.KEY_RIGHT: case  GameState.KEY_NUM6:
                    case GameState.KEY_LEFT: case  GameState.KEY_NUM4:
                        if(releaseStopsWalk)
                        {
                            gameData.heroPose--;
                            frameTimer =1;//停在刚落地帧
                        }
                        break;
                    case GameState.KEY_DOWN: case  GameState.KEY_NUM8:
                    case GameState.KEY_UP: case  GameState.KEY_NUM2:
                        gameData.heroPose--;
                        frameTimer =1;//停在刚落地帧
                        break;}
            }//行走状态解除

        }
    }

    //渲染方法
    public void paint()
    {
        // moveHero runs before any drawing so the map, items and hero all appear at this paint's
        // new positions. Its collision probes can also open a menu that drawStage shows later in
        // the same paint.
        moveHero();
        drawMap();
        drawItems();
        drawHero();
        // Houses are drawn after the hero so a building covers him when he walks behind it.
        drawHouses();

        //以下会改变各种boolean变量
        collectItems();

        // drawStage runs after collectItems and after every world layer, so an open menu is drawn
        // over the world.
        drawStage();

        if(sceneStage ==100)
        {
            //画菜单
            facade.fillRect(0x4b7322,GameState.halfWidth -64-10-2, GameState.halfHeight -48-10-60-2+50,152,130);
            facade.fillRect(0xd3e4af,GameState.halfWidth -64-10, GameState.halfHeight -48-10-60+50,148,126);
            facade.drawText(0,"需要休息吗？",GameState.halfWidth -facade.textWidth("需要休息吗？")/2, GameState.halfHeight -facade.getTextHeight(),0);
            // The days line is built twice, once to draw and once to measure, so it is centred on
            // halfWidth.
            facade.drawText(0,new StringBuffer().append("距离还债时间：").append(gameData.daysLeft).append("天").toString(),GameState.halfWidth -facade.textWidth(new StringBuffer().append("距离还债时间：").append(gameData.daysLeft).append("天").toString())/2, GameState.halfHeight ,0);

            // Button labels have their bottoms on halfHeight+58, the inner panel's bottom; 确定
            // starts at the inner left edge halfWidth-74 and 返回 ends at the inner right edge
            // halfWidth+74.
            facade.drawText(0,"确定",GameState.halfWidth -64-10, GameState.halfHeight -48-10-60+6+90+80-facade.getTextHeight(),0);
            facade.drawText(0,"返回",GameState.halfWidth -64-10+120+8+20-facade.textWidth("返回"), GameState.halfHeight -48-10-60+6+90+80-facade.getTextHeight(),0);
        }
        else if(sceneStage ==101)
        {
            // Resting paints the whole screen black with 休息中 centred on it; waitTicks rises once
            // per paint, so the screen shows for 20 paints.
            facade.fillRect(0,0,0, GameState.screenWidth, GameState.screenHeight);
            facade.drawText(0xffffff,"休息中", GameState.halfWidth, GameState.halfHeight - facade.getTextHeight()/2, Graphics.HCENTER|Graphics.TOP);
            waitTicks++;
            //等一会儿进入休息状态
            if(waitTicks ==20)
            {
                sceneStage =0;
                waitTicks =0;
                // Each rest uses up one day of daysLeft.
                gameData.daysLeft--;
                // Old items are dropped first so the 18 new ones replace them instead of being
                // added alongside.
                placedItems.removeAllElements();
                //重置物品槽
                gameData.spotStates =null;
                // spotStates needs one entry per itemSpots row (18). Every spot is refilled and
                // marked 0 as uncollected.
                gameData.spotStates=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
                //生成新的水果。并且从水果包移除生成的水果
                for (int i = 0; i < itemSpots.length; i++)
                {
                    int[] item=  {
                            itemSpots[i][0]+facade.randomInt(itemSpots[i][2]-30),
                            itemSpots[i][1]+facade.randomInt(itemSpots[i][3]-21),
                            facade.randomInt(itemImages.length),
                            0,
                            i
                    };
                    placedItems.addElement(item);
                    gameData.spotStates[i]=0;
                }
            }
        }

        //故事剧情
        runStoryScript();

    }

    //剧情事件
    //步进
    private void advanceDialog()
    {
        // Only the steps that show a line react to keys; walking steps ignore them. A press with
        // flag 1 set only clears it. The next press either raises dialogPage while flag 0 is true
        // or moves on to the next line. runStoryScript replaces dialogFlags with drawPageOn's
        // result every paint, so which branch runs depends on what TextPager returned.
        switch (storyStep) {
            case 3:
            case 9:
            case 13:
            case 18: case 20:
            case 22: case 26:
            case 30:
                switch(GameState.pendingKey)
                {
                    case GameState.KEY_FIRE:
                    case GameState.KEY_SOFT_LEFT:
                    case GameState.KEY_NUM5:
                        if(dialogFlags[1])
                        {
                            dialogFlags[1]=false;
                        }
                        else
                        {
                            // Example for a one-page line once flag 1 is clear: flag 0 is false,
                            // so this press restores both flags, returns to page 0 and raises
                            // dialogLine to 1, which runStoryScript then treats as the end of its
                            // one-line array.
                            if(dialogFlags[0])
                            {
                                dialogPage++;
                                dialogFlags[1]=true;//是否绘画菜单
                            }
                            else
                            {
                                dialogFlags[1]=true;
                                dialogFlags[0]=true;//继续dialog
                                dialogPage =0;
                                dialogLine++;//变化dialog的内容

                            }
                        }
                        break;
                }
                break;
        }
    }

    //剧情流程
    private void runStoryScript() {
        // This runs only while gameData.tourRunning is true. A walking step sets a walking pose
        // each paint, and moveHero carries it out on the next paint, since paint calls moveHero
        // first. Once the origin passes the threshold, the pose drops to standing and the step
        // advances. Thresholds use <= or >= because origins change by 8 or 4 and can jump past an
        // exact value.
        if(gameData.tourRunning)
        {
            switch (storyStep) {
                // Step 0 walks right until mapX is -640 or less. Decrementing pose 1 gives the
                // standing right pose 0, and frameTimer 1 matches every other stop.
                case 0:
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -640) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 1;
                    }
                    break;

                case 1:
                    // Step 1 walks down (7) until mapY is -240 or less, then stands facing down
                    // (6).
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -240) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 2;
                    }
                    break;

                // Step 2 walks left. Once mapX reaches -500 it switches straight to walking up
                // (5), so the next paint's moveHero takes one upward step before step 3 sets the
                // standing-up pose 4.
                case 2:
                    if (gameData.mapX >= -500) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 3;
                        gameData.heroPose = 5;
                    } else {
                        gameData.heroPose = 3;
                    }
                    break;

                case 3:
                    // The pose is rewritten every paint of the line, so the hero stays standing up
                    // (4) however many pages the line takes.
                    gameData.heroPose = 4;
                    frameTimer = 1;

                    // lines is declared here and stays in scope for the later cases of this
                    // switch. Later cases assign it before use, as Java requires, because this
                    // initialiser does not run when another case is entered.
                    String[][] lines = {
                            {"村长",
                                    "村长：喂~喂~，现在开始村长广播。外来的小子，听好了。现在请向村庄西侧移动，在那里你有可能找到打工的机会。"},
                    };
                    // When advanceDialog raises dialogLine past the array, the flags go back to
                    // {true, true}, page and line to 0, and the next step starts on the following
                    // paint. break skips drawing, so the box does not show on the paint it closes.
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 4;
                        break;
                    }

                    // The box image is centred on halfWidth and sits on the bottom edge of the
                    // screen; the text below is placed relative to its top.
                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    // The text area starts 7 pixels from the left and 15 below the box top.
                    // drawPageOn's returned pair replaces dialogFlags, so the next update's
                    // advanceDialog acts on this paint's result.
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    // The speaker portrait sits at the right edge with its bottom on the box top.
                    // With screenHeight 320, a box 80 high and a portrait 100 high, it is drawn at
                    // y 140.
                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;

                case 4:
                    // Steps 4 to 8 alternate left and down walks, ending once mapX reaches -116
                    // for step 9's line.
                    gameData.heroPose = 3;
                    if (gameData.mapX >= -324) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 5;
                    }
                    break;

                case 5:
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -326) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 6;
                    }
                    break;
                case 6:
                    gameData.heroPose = 3;
                    if (gameData.mapX >= -196) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 7;
                    }
                    break;

                case 7:
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -358) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 8;
                    }
                    break;
                case 8:
                    gameData.heroPose = 3;
                    if (gameData.mapX >= -116) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 9;
                    }
                    break;

                case 9:
                    // Step 9 assigns a new array to lines; the hero keeps the standing left pose 2
                    // that step 8 left.
                    lines = new String[][]{
                            {"村长",
                                    "村长：本村厨艺最好的菲菲开的饭庄，最近需要个打杂的帮助准备食材。当然如果你想找些户外工作的话，那就去码头看下。"},

                    };
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 10;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;

                case 10:
                    // Steps 10 to 12 walk right, then down, then left all the way to the map's
                    // left edge.
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -232) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 11;
                    }
                    break;
                case 11:
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -454) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 12;
                    }
                    break;
                case 12:
                    gameData.heroPose = 3;
                    // mapX is pinned to exactly 0 at the left map edge, so equality is
                    // reachable here. The hero then walks himself and stops once width-8 is no
                    // longer positive, which leaves width at 8 or less if it started above 0.
                    if (gameData.mapX == 0&& gameData.heroX <=10) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 13;
                    }
                    break;
                case 13:
                    // Step 13 turns the hero to face down (6) for its line.
                    gameData.heroPose = 6;
                    lines = new String[][]{
                            {"村长",
                                    "村长：本村的渔夫是对双胞胎兄弟，村西的是哥哥。"},

                    };
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 14;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;

                case 14:
                    // Steps 14 to 17 alternate right and down walks, ending at mapY -550 for step
                    // 18's line.
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -392) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 15;
                    }
                    break;

                case 15:
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -526) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep =16;
                    }
                    break;
                case 16:
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -492) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 17;
                    }
                    break;
                case 17:
                    gameData.heroPose = 7;
                    if (gameData.mapY <= -550) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 18;
                    }
                    break;
                case 18:
                    gameData.heroPose = 6;
                    lines = new String[][]{{"村长","村长：村东的是弟弟。"}};
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 19;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;
                case 19:
                    // Step 19 walks up (5). Walking up raises mapY toward 0, so the threshold is
                    // tested with >= here.
                    gameData.heroPose = 5;
                    if (gameData.mapY >= -518) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 20;
                    }
                    break;
                case 20:
                    // Step 20 sets no pose, so the standing-up pose 4 that step 19 left stays for
                    // this line.
                    lines = new String[][]{{"村长","村长：在村东码头边上的屋子里，你能找到可爱的艾丽，她可是我们村中的开心果。你也许可以帮助她。"}};
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 21;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;
                case 21:
                    // Step 21 walks right to mapX -690, and step 22 then faces the hero up (4) for
                    // its line.
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -690) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 22;
                    }
                    break;
                case 22:
                    gameData.heroPose = 4;
                    lines = new String[][]{{"村长","村长：在艾丽家旁边是玫儿妹妹的家，她是我们村的材女，正在攻读矿物学博士，最近正巧放假回家。听说她正在收集一些稀有的矿石，你要是能帮助她，那么自然会有你的好处。"}};
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 23;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;
                case 23:
                    // Steps 23 to 25 walk left, up and right again, ending at mapX -482 for step
                    // 26's line.
                    gameData.heroPose = 3;
                    if (gameData.mapX >= -354) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 24;
                    }
                    break;
                case 24:
                    gameData.heroPose = 5;
                    if (gameData.mapY >= -260) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 25;
                    }
                    break;
                case 25:
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -482) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 26;
                    }
                    break;
                case 26:
                    gameData.heroPose = 4;
                    lines = new String[][]{{"村长","村长：村子里还有些其它人，你如果没事也可以去拜访下。"}};
                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        storyStep = 27;
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);
                    break;
                case 27:
                    // Steps 27 to 29 walk right, up to mapY -14 near the map top, then left to
                    // mapX -154 for the closing line.
                    gameData.heroPose = 1;
                    if (gameData.mapX <= -634) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 28;
                    }
                    break;
                case 28:
                    gameData.heroPose = 5;
                    if (gameData.mapY >= -14) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep =29;
                    }
                    break;
                case 29:
                    gameData.heroPose = 3;
                    if (gameData.mapX >= -154) {
                        gameData.heroPose--;
                        frameTimer = 1;
                        storyStep = 30;
                    }
                    break;
                case 30:
                    // Step 30 is the longest line and can take several pages; no pose is set, so
                    // step 29's standing left pose 2 stays.
                    lines = new String[][]{{"村长","村长：哦！对了，不知道为什么，村子里每天早晨都会有些乱七八糟的东西，也许是风吹的，也许是有人故意放置的，当然其中也有些是不错的东西。想要找工，也许要收集些顾主感兴趣的东西，她们才会雇佣你。如果实在是没人要，那么为了感觉你打扫卫生，可以拿着那些东西来找我，我会酌情给你点辛苦费。每天工作累了，或是实在无事可做，那么就回家睡觉吧。今天就这样，你先休息，明天开始努力工作吧。最后告诉你一句村长里的俗语，‘帮美女工作总是会有意想不到的好外’，嗯你自己好好想想吧。"}};


                    if (dialogLine >= lines.length)
                    {
                        dialogFlags[0] = true;
                        dialogFlags[1] = true;
                        dialogPage = 0;
                        dialogLine = 0;
                        // This leaves the scripted run. With tourRunning false, keys go back to
                        // onKeyPress and update, and GameState.screenState is set to -100.
                        GameState.screenState=-100;
                        gameData.tourRunning=false;
                        // break skips drawing the closing dialog on the paint the tour ends, so
                        // the box vanishes at once.
                        break;
                    }

                    facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
                    dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                            7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                            226, 34, dialogPage);

                    facade.drawImageWithBackground(-1,dialogImages[2], GameState.screenWidth -dialogImages[2].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[2].getHeight(), 0);

                    break;

            }
        }
    }

    //处理菜单的按键扫描
    private void handleStageInput()
    {
        // Stage 1 is the talk/work menu, with menuChoice 0 for talk and 1 for work. Left/right
        // toggles and confirm takes the choice. KEY_NUM1 and KEY_NUM2 pick directly, matching
        // the "1." and "2." labels.
        if(sceneStage==1)
        {
            switch (GameState.pendingKey)
            {
                case GameState.KEY_FIRE:
                case GameState.KEY_NUM5:
                    if(menuChoice ==0)
                    {
                        sceneStage =2;
                        menuChoice =0;
                    }
                    else
                    {
                        sceneStage =3;
                        menuChoice =0;
                    }
                    break;

                case GameState.KEY_RIGHT: case GameState.KEY_LEFT: case GameState.KEY_NUM4: case GameState.KEY_NUM6:
                    if(menuChoice ==0) menuChoice =1;
                    else menuChoice =0;
                    break;

                case GameState.KEY_NUM1:
                    sceneStage =2;
                    menuChoice =0;
                    break;

                case GameState.KEY_NUM2:
                    sceneStage =3;
                    menuChoice =0;
                    break;
            }
        }
        else if(sceneStage ==2)
        {
            // Stage 2 pages through the fisherman line without advanceDialog's check of flag 1;
            // drawStage closes the stage once dialogLine passes the single line.
            switch (GameState.pendingKey)
            {
                case GameState.KEY_FIRE:
                case GameState.KEY_SOFT_LEFT:
                case GameState.KEY_NUM5:
                    if(dialogFlags[0])
                    {
                        dialogPage++;
                    }
                    else
                    {
                        dialogFlags[0]=true;
                        dialogPage =0;
                        dialogLine++;
                    }
                    break;
            }
        }
        else if(sceneStage ==3)
        {
            switch (GameState.pendingKey)
            {
                // Soft right closes the fee panel straight back to free walking.
                case GameState.KEY_SOFT_RIGHT:
                    sceneStage =0;
                    break;
                case GameState.KEY_FIRE:
                case GameState.KEY_SOFT_LEFT:
                case GameState.KEY_NUM5:
                    // The fee is one each of item images 9, 10 and 11 plus 10 of gameData.money.
                    // Only the first shortage in that order is flagged, so the notice names one
                    // missing thing at a time.
                    if(gameData.itemCounts[9]==0)
                    {
                        // Stage 4 then shows the notice for this flag; the checks stop at the
                        // first requirement missing.
                        shortageFlags[0] = true;
                        sceneStage =4;
                    }
                    else if(gameData.itemCounts[10]==0)
                    {
                        shortageFlags[1] = true;
                        sceneStage =4;
                    }
                    else if(gameData.itemCounts[11]==0)
                    {
                        shortageFlags[2] = true;
                        sceneStage =4;
                    }
                    else if(gameData.money<10)
                    {
                        shortageFlags[3] = true;
                        sceneStage =4;
                    }
                    else
                    {
                        // Paying deducts everything at once and sets screenState 22; sceneStage
                        // stays 3.
                        gameData.itemCounts[9]--;
                        gameData.itemCounts[10]--;
                        gameData.itemCounts[11]--;
                        gameData.money-=10;
                        GameState.screenState=22;
                    }
                    break;
            }

        }
        else if(sceneStage ==4)
        {
            switch (GameState.pendingKey)
            {
                // Within handleStageInput, soft right is the only key that leaves the notice. It
                // returns to the fee panel with every flag cleared, so a second attempt is checked
                // afresh.
                case GameState.KEY_SOFT_RIGHT:
                    sceneStage =3;
                    shortageFlags[0] = false;
                    shortageFlags[1] = false;
                    shortageFlags[2] = false;
                    shortageFlags[3] = false;
                    break;
            }
        }

    }

    //渲染对话现场
    private void drawStage(){
        if(sceneStage==1)
        {
            facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
            if(menuChoice ==0)
            {
                // The chosen entry is drawn red and the other black, both centred vertically on
                // the box image: with screenHeight 320, an 80-pixel box and 16-pixel text, y is
                // 320-80+40-8 = 272.
                facade.drawText(0xff0000,"1.对话", GameState.halfWidth - facade.textWidth("1.对话")-10, GameState.screenHeight-dialogImages[0].getHeight()+dialogImages[0].getHeight()/2-facade.getTextHeight()/2,0);
                facade.drawText(0,"2.打工", GameState.halfWidth +10, GameState.screenHeight-dialogImages[0].getHeight()+dialogImages[0].getHeight()/2-facade.getTextHeight()/2,0);
            }
            else if(menuChoice ==1)
            {
                facade.drawText(0,"1.对话", GameState.halfWidth - facade.textWidth("1.对话")-10, GameState.screenHeight-dialogImages[0].getHeight()+dialogImages[0].getHeight()/2-facade.getTextHeight()/2,0);
                facade.drawText(0xff0000,"2.打工", GameState.halfWidth +10, GameState.screenHeight-dialogImages[0].getHeight()+dialogImages[0].getHeight()/2-facade.getTextHeight()/2,0);
            }
        }
        else if(sceneStage ==2)
        {
            // The fisherman dialog is one line shown with portrait 1 on the right.
            String[][] lines = {
                    {"渔夫","渔夫:听说你欠了村长一大笔钱，不如和我一起去钓鱼吧。"},

            };
            // Unlike the tour endings, only flag 0 is reset here, so flag 1 keeps whatever
            // drawPageOn last returned.
            if (dialogLine >= lines.length)
            {
                dialogFlags[0] = true;
                dialogPage = 0;
                dialogLine = 0;
                sceneStage =0;
                return;
            }

            facade.drawImageWithBackground(-1,dialogImages[0], GameState.halfWidth, GameState.screenHeight -dialogImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
            dialogFlags=dialogBox.drawPageOn(GameState.graphics, dialogFlags[1], 0, lines[dialogLine][1],
                    7, GameState.screenHeight -dialogImages[0].getHeight()+15,
                    226, 34, dialogPage);

            facade.drawImageWithBackground(-1,dialogImages[1], GameState.screenWidth -dialogImages[1].getWidth(), GameState.screenHeight -dialogImages[0].getHeight()-dialogImages[1].getHeight(), 0);
        }
        else if(sceneStage ==3||sceneStage ==4||sceneStage ==5)
        {
            // Same 2-pixel frame as the sleep question but 152x180, with the outer top at
            // halfHeight-120 and the inner at halfHeight-118; the contents below are laid out from
            // that inner top.
            facade.fillRect(0x4b7322, GameState.halfWidth -64-10-2, GameState.halfHeight -48-10-60-2,152,180);
            facade.fillRect(0xd3e4af, GameState.halfWidth -64-10, GameState.halfHeight -48-10-60,148,176);
            facade.drawText(0xff0000,"进入打工地点需支付", GameState.halfWidth, GameState.halfHeight -48-10-60+5,Graphics.HCENTER|Graphics.TOP);
            // Item images 9 to 11 are stacked at halfWidth-35, each with an X 1 count at
            // halfWidth+10, matching the one of each that paying removes.
            facade.drawImageWithBackground(-1,itemImages[9], GameState.halfWidth -35, GameState.halfHeight -48-10-60+20+facade.getTextHeight(),0);
            facade.drawImageWithBackground(-1,itemImages[10], GameState.halfWidth -35, GameState.halfHeight -48-10-60+25+facade.getTextHeight()+itemImages[0].getHeight()-3,0);
            facade.drawImageWithBackground(-1,itemImages[11], GameState.halfWidth -35, GameState.halfHeight -48-10-60+30+facade.getTextHeight()+itemImages[0].getHeight()+itemImages[1].getHeight(),0);
            facade.drawText(0,"X 1", GameState.halfWidth+10, GameState.halfHeight -48-10-60+24+facade.getTextHeight(),0);
            facade.drawText(0,"X 1", GameState.halfWidth+10, GameState.halfHeight -48-10-60+29+facade.getTextHeight()+itemImages[0].getHeight(),0);
            facade.drawText(0,"X 1", GameState.halfWidth+10, GameState.halfHeight -48-10-60+35+facade.getTextHeight()+itemImages[0].getHeight()+itemImages[1].getHeight(),0);
            // The money line is centred on halfWidth, 30 pixels below the third icon's top.
            facade.drawText(0,"金钱：10", GameState.halfWidth, GameState.halfHeight -48-10-60+30+facade.getTextHeight()+itemImages[0].getHeight()+itemImages[1].getHeight()+30,Graphics.HCENTER|Graphics.TOP);

            if(sceneStage ==3)
            {
                // Button labels use the sleep question's positions, bottoms on halfHeight+58, the
                // inner panel's bottom.
                facade.drawText(0,"确定", GameState.halfWidth -64-10, GameState.halfHeight -48-10-60+6+90+80-facade.getTextHeight(),0);
                facade.drawText(0,"返回", GameState.halfWidth -64-10+120+8+20-facade.textWidth("返回"), GameState.halfHeight -48-10-60+6+90+80-facade.getTextHeight(),0);
            } else if (sceneStage ==4)
            {
                // The notice is a 100x50 white box centred on the screen inside a 2-pixel yellow
                // border, drawn over the fee panel.
                facade.fillRect(0xffff00,GameState.halfWidth -52, GameState.halfHeight -27,104,54);
                facade.fillRect(0xffffff,GameState.halfWidth -50, GameState.halfHeight -25,100,50);
                // The flags are tested in the order handleStageInput sets them, and only one is
                // ever set, so a single message shows.
                if(shortageFlags[0])
                {
                    facade.drawImageWithBackground(-1,itemImages[9], GameState.halfWidth -itemImages[0].getWidth()-2, GameState.halfHeight -25+8,0);
                    facade.drawText(0,"不足", GameState.halfWidth +2, GameState.halfHeight -25+8+9-facade.getTextHeight()/2,0);
                }
                else if(shortageFlags[1])
                {
                    facade.drawImageWithBackground(-1,itemImages[10], GameState.halfWidth -itemImages[1].getWidth()-2, GameState.halfHeight -25+8,0);
                    facade.drawText(0,"不足", GameState.halfWidth +2, GameState.halfHeight -25+8+9-facade.getTextHeight()/2,0);
                }
                else if(shortageFlags[2])
                {
                    facade.drawImageWithBackground(-1,itemImages[11], GameState.halfWidth -itemImages[2].getWidth()-2, GameState.halfHeight -25+8,0);
                    facade.drawText(0,"不足", GameState.halfWidth +2, GameState.halfHeight -25+8+9-facade.getTextHeight()/2,0);
                }
                else if(shortageFlags[3])
                {
                    facade.drawText(0,"金钱不足", GameState.halfWidth -facade.textWidth("金钱不足")/2, GameState.halfHeight -facade.getTextHeight(),0);
                }
                // 返回 is right-aligned to the notice box's right edge and bottom-aligned to its
                // bottom; soft right acts on it.
                facade.drawText(0,"返回", GameState.halfWidth -50+100-facade.textWidth("返回"), GameState.halfHeight -25+50-facade.getTextHeight(),0);
            }
        }
    }

    //资源释放方法
    public void dispose()
    {
        // After dispose the fields are null, so paint, update and both key handlers would fail
        // with a NullPointerException; the instance must not be used again.
        dialogFlags=null;
        dialogBox=null;

        for(int row = 0; row < worldTiles.length; row++) {
            for(int col = 0; col < worldTiles[row].length; col++) {
                worldTiles[row][col] = null;
            }
        }
        worldTiles=null;
        shortageFlags = null;

        for (int i=0;i<heroFrames.length;i++)
        {
            heroFrames[i]=null;
        }
        heroFrames=null;

        // frameOrder, collisionBoxes, houseSpots and itemSpots are built per instance, so clearing
        // them here affects only this scene.
        for(int i=0;i<frameOrder.length;i++)
        {
            frameOrder[i]=null;
        }
        frameOrder=null;

        for(int i=0;i<houseImages.length;i++)
        {
            houseImages[i]=null;
        }
        houseImages=null;

        for(int i=0;i<itemImages.length;i++)
        {
            itemImages[i]=null;
        }
        itemImages=null;

        for(int i=0;i<collisionBoxes.length;i++)
        {
            collisionBoxes[i]=null;
        }
        collisionBoxes=null;

        for(int i=0;i<houseSpots.length;i++)
        {
            houseSpots[i]=null;
        }
        houseSpots=null;

        for(int i=0;i<itemSpots.length;i++)
        {
            itemSpots[i]=null;
        }
        itemSpots=null;
        if(placedItems!=null)
        {
            // The Vector is emptied before release; gameData.spotStates still records which spots
            // were collected, so loadAssets can restore the rest next time.
            placedItems.removeAllElements();
            placedItems=null;
        }


        dialogImages[0]=null;
        dialogImages[1]=null;
        dialogImages=null;

        //放在最后
        facade=null;
        gameData=null;
        // Clearing pendingKey last keeps a key left pending during this scene from being acted on
        // by whatever reads it next.
        GameState.pendingKey=0;
    }

    private void drawHouses()
    {
        for(int i=0;i<houseImages.length;i++)
        {
            // The loop is bounded by houseImages, so houseSpots needs at least as many rows.
            facade.drawImageWithBackground(-1,houseImages[i],houseSpots[i][0]+gameData.mapX,houseSpots[i][1]+gameData.mapY,0);
        }
    }

    private void drawItems()
    {
        for(int i = 0; i<placedItems.size(); i++)
        {
            // Items are in map coordinates, shifted by mapX for x and mapY for y, like
            // tiles.
            facade.drawImageWithBackground(-1,itemImages[((int[]) placedItems.elementAt(i))[2]],((int[])placedItems.elementAt(i))[0]+gameData.mapX,((int[])placedItems.elementAt(i))[1]+gameData.mapY,0);
        }
    }

    //绘制地图
    private void drawMap()
    {
        // The screen is filled black first, so any area the map tiles do not cover stays black.
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        for(int row = 0; row < worldTiles.length; row++) {
            for(int col = 0; col < worldTiles[row].length; col++) {
                // Each tile is positioned by its own size: with 64-pixel tiles, row 2 column 3
                // lands at 192+mapX, 128+mapY. All 187 tiles are drawn on every paint, whether on
                // screen or not.
                facade.drawImageWithBackground(-1,worldTiles[row][col],col*worldTiles[row][col].getWidth()+gameData.mapX,row*worldTiles[row][col].getHeight()+gameData.mapY,0);
            }
        }
    }

    //绘制英雄
    private void drawHero()
    {
        switch (gameData.heroPose)
        {
            // Standing poses reset frameIndex, so they always show the one frame in their row, and
            // a later walk starts from index 0.
            case 0: case 4: case 6:
                frameIndex=0;
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX,gameData.heroY,Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX,gameData.heroY,0);
                break;
            case 2:
                frameIndex=0;
                // Left-facing frames are anchored by their right edge at heroX+22, the right side
                // of the 22-pixel hero box, so frames of any width line up with the box the
                // collision tests use.
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX+22,gameData.heroY,Graphics.RIGHT | Graphics.TOP);
                break;
            case 3:
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX+22,gameData.heroY,Graphics.RIGHT | Graphics.TOP);
                break;
            case 5:
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX,gameData.heroY,0);
                break;
            case 7:
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX,gameData.heroY,0);
                break;
            case 8: case 10: case 11:
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX,gameData.heroY,0);
                break;
            case 9:
                // Pose 9, the left-facing pickup, is drawn 10 pixels left of heroX.
                facade.drawImageWithBackground(-1,heroFrames[frameOrder[gameData.heroPose][frameIndex]],gameData.heroX-10,gameData.heroY,0);
                break;
        }
    }

    //移动英雄
    private void moveHero()
    {
        // gameData.heroPose is the hero pose. 0, 2, 4 and 6 stand; 1, 3, 5 and 7 walk right, left,
        // up and down; 8 to 11 pick up. A standing value is always its walking value minus one.
        // mapX is added to every map x and mapY to every map y, while gameData.heroX and
        // gameData.heroY are the hero's screen position. Each step therefore either scrolls the map
        // by 8 or moves the hero by 8. Scroll steps are probed by shifting the boxes (mapDx/mapDy)
        // and hero steps by shifting the hero (heroDx/heroDy), which tests the same relative move.
        switch (gameData.heroPose)
        {

            // Standing only resets the frame; neither the hero nor the map moves.
            case 0: case 4: case 6:
                frameIndex=0;
                break;

            case 1://走的状态
                // From a stop (frameTimer 1, frameIndex 0): paint 1 shows index 1, paint 2 still
                // 1, paint 3 index 2, so each frame lasts two paints.
                if(frameTimer ==1)
                {
                    frameIndex =(frameIndex +1)%frameOrder[gameData.heroPose].length;
                    frameTimer =0;
                }	else frameTimer++;

                //到最右边界了  右-左。480
                if(worldTiles[0].length*worldTiles[0][0].getWidth()+gameData.mapX -8<= GameState.screenWidth)
                {
                    // The map is 17 tiles of tile [0][0]'s width. Once another 8-pixel scroll
                    // would show past its right end, mapX is pinned to screenWidth minus that
                    // width and the hero walks instead; 64-pixel tiles (1088) on a 240 screen pin
                    // mapX at -848.
                    gameData.mapX=GameState.screenWidth -worldTiles[0].length*worldTiles[0][0].getWidth();
                    // The hero may step right only while heroX+30, his right side after the step,
                    // stays under screenWidth.
                    if(gameData.heroX +8+22< GameState.screenWidth&&clearOfBoxes(8,0,0,0)&&clearOfItems(8,0,0,0))
                    {
                        // Called only for its effect on releaseStopsWalk and heroPose; the zone
                        // number is ignored.
                        getZone();

                        gameData.heroX+=8;//移动
                    }//move the hero

                }
                //还未超过左右边界到屏幕中线arrive half width 0-320
                else if(gameData.heroX +11>= GameState.halfWidth &&clearOfBoxes(0,0,-8,0)&&clearOfItems(0,0,-8,0))
                {
                    //中线以后。侧向移动 右-左。480
                    gameData.mapX-=8;

                    //move the world

                    if(clearOfBoxes(0,0,0,-4)&&getZone()==1&&clearOfItems(0,0,0,-4))
                    {
                        // Inside zone 1, each step right also lifts the map 4, carrying the hero 4
                        // down the map. Zone 2 carries him up 8 and zone 3 up 4. When the map is
                        // already at its top (mapY near 0), the hero's own height changes
                        // instead.
                        gameData.mapY-=4;
                    }
                    else
                    {
                        // Each getZone test here is a new call, and any call made after leaving a
                        // zone can stop the walk; see getZone.
                        if(getZone()==2)
                        {
                            //判断其他冲突
                            //在bottom south不可以再下
							if(gameData.mapY +8<0&&clearOfBoxes(0,0,0,8)&&clearOfItems(0,0,0,8))
							{
								// Zone 2 prefers scrolling the map down 8, moving the hero up the
								// map; at the map top, where mapY+8 is not below 0, heroY drops by
								// 8 instead.
								gameData.mapY+=8;
							}
							else
							{
								//判断比较靠近下边界的建筑（box）
								if(clearOfBoxes(0,-8,0,0)&&clearOfItems(0,-8,0,0))
								{
									gameData.heroY-=8;//change the value of y of the hero
								}
							}
                        }
                        else if (getZone()==3)
                        {
                            // Zone 3 does the same as zone 2 with 4-pixel steps.
                            if(gameData.mapY+4<0&&clearOfBoxes(0,0,0,4)&&clearOfItems(0,0,0,4))
							{
								gameData.mapY+=4;
							}
							else
							{
								//判断比较靠近下边界的建筑（box）
								if(clearOfBoxes(0,-4,0,0)&&clearOfItems(0,-4,0,0))
								{
									gameData.heroY-=4;//change the value of y of the hero
								}
							}//moved?(allowed)
						}

                    }

                    //hero keep original place
                }
                //hero keep original place
                else//未到中线，移动英雄
                {
                    //right不可以再右
                    if(clearOfBoxes(8,0,0,0)&&clearOfItems(8,0,0,0))
                    {
                        // Scrolling right starts once the hero's centre, heroX+11, reaches
                        // halfWidth. Before that only heroX changes. If a scroll probe is blocked,
                        // this hero-move test sees the same box, because both test the same
                        // relative step.
                        gameData.heroX +=8;//move the hero
                    }
                }
                break;

            case 2:
                frameIndex=0;
                break;

            case 3://走的状态
                if(frameTimer ==1)
                {
                    frameIndex =(frameIndex +1)%frameOrder[gameData.heroPose].length;
                    frameTimer =0;
                }	else frameTimer++;

                //在边界线内到顶  左+右-。0
                if(gameData.mapX+8>=0)
                {
                    // mapX is clamped to exactly 0 at the left map edge, which story step 12's
                    // equality test relies on. The width-8>0 test keeps the hero on screen.
                    gameData.mapX=0;
                    if(gameData.heroX -8>0&&clearOfBoxes(-8,0,0,0)&&clearOfItems(-8,0,0,0))
                    {
                        getZone();

                        gameData.heroX-=8;//移动
                    }//move the hero
                }
                else if(gameData.heroX -11<= GameState.halfWidth &&clearOfBoxes(0,0,8,0)&&clearOfItems(0,0,8,0))
                {
                    //中间 向下0-480
                    gameData.mapX+=8;

                    // Walking left uses the opposite slopes: zone 1 lowers the map by 4 (or lifts
                    // heroY by 4 at the top), zone 2 raises it by 8 and zone 3 by 4, so walking
                    // back retraces the rise or fall.
                    if(getZone()==1)
                    {
                        if(gameData.mapY+8<0&&clearOfBoxes(0,0,0,4)&&clearOfItems(0,0,0,4))
                        {
                            gameData.mapY+=4;
                        }
                        else
                        {
                            if(clearOfBoxes(0,-4,0,0)&&clearOfItems(0,-4,0,0))
                            {
                                gameData.heroY-=4;
                            }
                        }
                    }
                    else
                    {
                        if(clearOfBoxes(0,0,0,-8)&&getZone()==2&&clearOfItems(0,0,0,-8))
                        {
                            gameData.mapY-=8;
                        }
                        else
                        {
                            if(clearOfBoxes(0,0,0,-4)&&getZone()==3&&clearOfItems(0,0,0,-4))
                            {
                                gameData.mapY-=4;
                            }
                        }
                    }
                }
                //move the world
                else//到底了屏幕边界了。
                {
                    // While heroX-11 is above halfWidth the hero walks left on screen toward the
                    // middle instead of scrolling.
                    if(clearOfBoxes(-8,0,0,0)&&clearOfItems(-8,0,0,0))
                    {
                        gameData.heroX -=8;//move the hero
                    }
                }//move the hero
                break;

            case 5://走的状态
                if(frameTimer ==1)
                {
                    frameIndex =(frameIndex +1)%frameOrder[gameData.heroPose].length;
                    frameTimer =0;
                }	else frameTimer++;

                //到最上边界了
                if(gameData.mapY +8>=0)
                {
                    // At the top of the map mapY is pinned at 0 and the hero moves himself
                    // while height-8 stays positive.
                    gameData.mapY=0;
                    if(gameData.heroY -8>0&&clearOfBoxes(0,-8,0,0)&&clearOfItems(0,-8,0,0))
                    {
                        gameData.heroY-=8;
                    }//move the hero
                }
                else if(gameData.heroY +22<= GameState.halfHeight &&clearOfBoxes(0,0,0,8)&&clearOfItems(0,0,0,8))
                {
                    // While the hero's midpoint heroY+22 is at or above halfHeight, walking up
                    // scrolls the map down 8, raising mapY toward 0.
                    gameData.mapY+=8;

                }//move the world
                else//到中线以上了绕中线
                {
                    if(clearOfBoxes(0,-8,0,0)&&clearOfItems(0,-8,0,0))
                    {
                        gameData.heroY -=8;//move the hero
                    }
                }//move the hero
                break;

            case 7://走的状态
                if(frameTimer ==1)
                {
                    frameIndex =(frameIndex +1)%frameOrder[gameData.heroPose].length;
                    frameTimer =0;
                }	else frameTimer++;

                //到最下边界了
                if(worldTiles.length*worldTiles[0][0].getHeight()+gameData.mapY -8<= GameState.screenHeight)
                {
                    // The map is 11 tiles of tile [0][0]'s height. At the bottom, mapY is pinned
                    // so the map's bottom meets the screen's, and the hero walks down while
                    // heroY+52, his feet after the step, stays under screenHeight.
                    gameData.mapY= GameState.screenHeight -worldTiles.length*worldTiles[0][0].getHeight();
                    if(gameData.heroY +8+44< GameState.screenHeight&&clearOfBoxes(0,8,0,0)&&clearOfItems(0,8,0,0))
                    {
                        gameData.heroY +=8;//move the hero
                    }
                }
                //to the half
                else if(gameData.heroY +22>= GameState.halfHeight &&clearOfBoxes(0,0,0,-8)&&clearOfItems(0,0,0,-8))
                {
                    // Once heroY+22 reaches halfHeight, walking down scrolls the map up 8 instead
                    // of moving the hero.
                    gameData.mapY-=8;
                }//move the world
                else//未到中线以下的时候向下
                {
                    //bottom
                    if(clearOfBoxes(0,8,0,0)&&clearOfItems(0,8,0,0))
                    {
                        gameData.heroY +=8;//move the hero
                    }
                }
                //move the hero
                break;

            case 8: case 9: case 10: case 11:
                if(frameTimer ==1)
                {
                    frameIndex =(frameIndex +1)%frameOrder[gameData.heroPose].length;
                    frameTimer =0;
                }	else frameTimer++;

                // A pickup ends when the last entry of its 4-entry row is reached; starting from
                // frameIndex 0 and frameTimer 1, that happens on the fifth paint.
                if(frameIndex ==frameOrder[gameData.heroPose].length-1)
                {
                    switch (gameData.heroPose)
                    {
                        case 8:
                            gameData.heroPose =0;
                            break;
                        case 9:
                            gameData.heroPose =2;
                            break;
                        case 10:
                            gameData.heroPose =4;
                            break;
                        case 11:
                            gameData.heroPose =6;
                            break;
                    }
                }
                break;
        }


    }

    //检测与地图物品的碰撞
    private boolean clearOfItems(int heroDx,int heroDy,int mapDx,int mapDy)
    {
        // Each item gets two tests. The inner one, shrunk by 4 like clearOfBoxes, blocks the
        // step. The outer one uses the hero's full 22x22 lower half and only records contact,
        // letting the step through. Either way item[3] and itemContact become 1, and that lets the
        // confirm key pick up an item the hero is standing against.
        for(int i=0;i<placedItems.size();i++)
        {
            // The first item in Vector order that touches decides the result and returns at once;
            // items after it are not tested in this call and keep their previous [3].
            if (heroDx + gameData.heroX + 4 < ((int[]) placedItems.elementAt(i))[0] + itemImages[((int[]) placedItems.elementAt(i))[2]].getWidth() + mapDx + gameData.mapX &&
                    heroDx + gameData.heroX + 22 - 4 > ((int[]) placedItems.elementAt(i))[0] + mapDx + gameData.mapX &&
                    heroDy + gameData.heroY + 22 + 4 < ((int[]) placedItems.elementAt(i))[1] + itemImages[((int[]) placedItems.elementAt(i))[2]].getHeight() + mapDy + gameData.mapY &&
                    heroDy + gameData.heroY + 44 - 4 > ((int[]) placedItems.elementAt(i))[1] + mapDy + gameData.mapY) {
                ((int[])placedItems.elementAt(i))[3]=1;//表示碰撞
                itemContact =1;
                return false;
            }else if (heroDx+ gameData.heroX<((int[]) placedItems.elementAt(i))[0]+itemImages[((int[]) placedItems.elementAt(i))[2]].getWidth()+mapDx+ gameData.mapX&&
                    heroDx+ gameData.heroX +22>((int[]) placedItems.elementAt(i))[0] +mapDx+ gameData.mapX&&
                    heroDy+ gameData.heroY+22<((int[]) placedItems.elementAt(i))[1]+itemImages[((int[]) placedItems.elementAt(i))[2]].getHeight()+mapDy+ gameData.mapY&&
                    heroDy+ gameData.heroY +44>((int[]) placedItems.elementAt(i))[1] +mapDy+ gameData.mapY)
            {
                ((int[])placedItems.elementAt(i))[3]=1;//表示碰撞
                itemContact =1;
                return true;
            }
            else
            {
                ((int[])placedItems.elementAt(i))[3]=0;//表示没碰撞
            }
        }
        // itemContact is cleared only when no item was touched at all.
        itemContact =0;
        return true;
    }

    //收集碰撞物体
    private void collectItems()
    {
        for (int i=0;i<placedItems.size();i++)
        {
            int[] item=(int[])placedItems.elementAt(i);
            // The two halves of this test are set in different places. item[3] is set by
            // clearOfItems during the last walking step, and pickupPending by update on the
            // confirm key. Standing never re-runs the item test, so contact from the last step
            // still counts.
            if(item[3]==1&&pickupPending)
            {
                // Slot -1 marks spot item[4] as collected, so loadAssets will not refill it.
                // itemCounts is counted by item image index, the same index the work fee reads for
                // images 9 to 11.
                gameData.spotStates[item[4]]=-1;
                // pickupPending is cleared on the first match, so at most one item is taken per
                // press. The element that shifts into index i is skipped, which changes nothing
                // since no later item can pass the test.
                placedItems.removeElementAt(i);
                itemContact =0;
                pickupPending =false;
                gameData.itemCounts[item[2]]++;
            }
        }
    }

    //检测碰撞 box={x,y,width,height,type}
    private boolean clearOfBoxes(int heroDx,int heroDy,int mapDx,int mapDy){
        // Each box is {x, y, width, height, type} in map coordinates. The hero is tested only by a
        // square at his feet: width+4 to width+18 across and height+26 to height+40 down. With
        // width 100 and height 50 that is x 104..118 and y 76..90, checked against the box shifted
        // by the origin and by mapDx/mapDy. The comparisons are strict, so a box that only
        // shares an edge does not block.
        for (int i = 0; i< collisionBoxes.length; i++)
        {
            if (heroDx + gameData.heroX + 4 < collisionBoxes[i][0] + collisionBoxes[i][2] + mapDx + gameData.mapX &&
                    heroDx + gameData.heroX + 22 - 4 > collisionBoxes[i][0] + mapDx + gameData.mapX &&
                    heroDy + gameData.heroY + 22 + 4 < collisionBoxes[i][1] + collisionBoxes[i][3] + mapDy + gameData.mapY &&
                    heroDy + gameData.heroY + 44 - 4 > collisionBoxes[i][1] + mapDy + gameData.mapY)
            {
                // A hit acts even when the step is only probed: the sleep box opens stage 100, or
                // sets screenState 40 once no days are left; types 1 to 5 and 101 store themselves
                // in gameData.building and set screenState 11; type 11 opens stage 1. Boxes are
                // checked in array order and the first hit wins.
                switch (collisionBoxes[i][4])
                {
                    case 0:
                        // gameData.daysLeft is the value the sleep menu shows as days left. Once it
                        // is 0 or less this box no longer opens the menu.
                        if(gameData.daysLeft <=0)
                        {
                            GameState.screenState =40;
                        }
                        else
                        {
                            sceneStage =100;
                        }
                        break;
                    case 1: case 2: case 3:
                    case 4: case 5: case 101:
                        gameData.building =collisionBoxes[i][4];//设置从野外按下的load的index
                        GameState.screenState =11;
                        break;
                    case 11:
                        sceneStage =1;
                        break;
                }
                // false means the step is blocked and true means it is free. Callers put this
                // before clearOfItems in an && chain, so items are tested only when no box is
                // hit.
                return false;
            }
        }
        return true;
    }
    //判断主体的现有区域
    private int getZone()
    {
        // These are three map rectangles where walking left or right also moves the hero up or
        // down the map (see moveHero). Inside any of them releaseStopsWalk is false, so releasing
        // left/right does not stop the walk.
        if(gameData.heroX <=354+gameData.mapX&&gameData.heroX +22>=304+gameData.mapX+10&&gameData.heroY +22<=225+gameData.mapY&&gameData.heroY +44>=160+gameData.mapY)
        {
            // Zone 1 example: with mapX 0, heroX 300 passes 300 <= 354 and 322 >= 314, so the x
            // test holds. The y tests need the hero's lower half, heroY+22 to heroY+44, to overlap
            // map rows 160 to 225.
            releaseStopsWalk =false;
            return 1;
        }else if(gameData.heroX <=884+gameData.mapX-5&&gameData.heroX +22>=828+gameData.mapX+5&&gameData.heroY +22<=199+gameData.mapY-10&&gameData.heroY +44>=118+gameData.mapY+10)
        {
            // Zone 2's bounds are pulled in by 5 across and 10 down: the hero's left side must be
            // at most map x 879, his right side at least 833, and his lower half must overlap map
            // rows 128 to 189.
            releaseStopsWalk =false;
            return 2;
        }else if(gameData.heroX <=499+gameData.mapX&&gameData.heroX +22>=456+gameData.mapX&&gameData.heroY +22<=267+gameData.mapY&&gameData.heroY +44>=155+gameData.mapY)
        {
            // Zone 3 covers map x 456 to 499 and rows 155 to 267 with no inset.
            releaseStopsWalk =false;
            return 3;
        }else
        {
            // On leaving a zone with no key held, the walk that carried on through the zone is
            // stopped here. releaseStopsWalk goes back to true at once, so moveHero's repeated
            // getZone calls within one step drop heroPose at most once.
            if(!releaseStopsWalk)
            {
                if(!keyHeld)
                {
                    // Only moveHero cases 1 and 3 call this, so heroPose is 1 or 3 here, and the
                    // decrement gives the matching standing pose.
                    gameData.heroPose--;
                    frameTimer =1;//停在刚落地帧
                }
                releaseStopsWalk =true;
            }
            return 0;
        }
    }

}
