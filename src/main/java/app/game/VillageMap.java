/*
 * Runs one indoor map scene chosen by gameData.building: the map background, the hero walking 8 px
 * per tick with collision boxes and map scrolling, one NPC, and menus that open beside that NPC.
 * The constructor calls loadScene. Per key, update reads GameState.pendingKey, sends it to the
 * current scene's state machine and then clears it. render draws the scene, steps the hero through
 * moveHero and draws the overlay that belongs to the current stage. The update and render methods
 * share stage, menuChoice, selection and the dialog cursor (dialogIndex, dialogPage, pagerFlags):
 * update methods advance the cursor and render methods end a dialog once it passes the last line.
 * The scene is left by setting GameState.screenState: 10 from an exit box or the intro's end, 20,
 * 21 or 23 after paying, and 41 from the soft-left check.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.config.GameSettings;
import app.config.GameState;
import app.ui.GameFacade;
import app.ui.TextPager;
import entry.GameCanvas;

/**
 * One map scene chosen by gameData.building. It loads that scene's images and collision boxes,
 * moves the hero and scrolls the map, and runs the NPC menus (talk, pay-to-work, sell) as a small
 * state machine in stage and menuChoice.
 */
public class VillageMap
{
  /**
   * Drawing, text measuring, image loading and sound all go through this facade taken from the
   * canvas. dispose sets it to null.
   */
  private GameFacade gfx = null;

  /**
   * Shared game data from the canvas. building selects the scene. money and itemCounts are changed
   * in place by the pay and sell screens, and the mapX/mapY/heroX/heroY/heroPose fields are
   * written when the scene is left.
   */
  private GameSettings gameData = null;
  /**
   * Map background for the current scene. Its width and height set the scroll limits in moveHero,
   * and most scenes centre it vertically at start with halfHeight minus half its height.
   */
  private Image homeImage = null;
  /**
   * Sixteen hero frames loaded from /image/hero/0.png to 15.png at the end of every loadScene.
   * frameSequence holds indices into this array.
   */
  private Image[] heroFrames = null;
  /**
   * The row index is GameState.buildingHeroPose (0–7). Even rows hold a single standing frame and
   * odd rows hold a four-frame walk cycle. Every entry must stay below heroFrames.length (16).
   */
  private int[][] frameSequence = { {  0 }, {  1,  0, 2,  0 }, {  4 }, { 5, 4, 6, 4 }, {  8 }, { 9,  8, 10,  8 }, { 12 }, { 13, 12, 14, 12 } };
  /**
   * Column into the current frameSequence row. It must be 0 whenever buildingHeroPose is even,
   * because those rows hold one element.
   */
  private int frameStep = 0;
  // each box: x, y, width, height, exit target (-1 = wall)
  private int[][] collisionBoxes = null;
  /**
   * One NPC image per scene. Scene 0 never assigns it, and isClearOfNpc checks it for null for
   * that reason.
   */
  private Image[] npcImages = null;
  /**
   * Seven images loaded on every loadScene. Index 0 is the bottom panel under every menu and
   * dialog, and its height places their text. Indices 1 to 6 are the speaker portraits chosen by
   * the render methods.
   */
  private Image[] photoImages = null;
  /**
   * NPC position in map coordinates. It is drawn and hit-tested at
   * GameState.buildingMapX/buildingMapY plus these offsets, so it scrolls with the map.
   */
  private int npcOffsetX = 0;
  /**
   * Vertical partner of npcOffsetX, in map pixels.
   */
  private int npcOffsetY = 0;
  /**
   * Item pictures indexed like gameData.itemCounts. The loops fill all but the last slot. Scene 5
   * puts a cell frame in slot 12. Scenes 0 and 2 do not assign this array.
   */
  private Image[] itemImages = null;
  /**
   * onKeyRelease stores the released key here and sets it back to 0 before returning. update also
   * resets it after using it.
   */
  private int releasedKey = 0;
  /**
   * Selects which shortage popup stage 4 shows: 0–2 for the three required items, 3 for too little
   * gameData.money. Only the first failing check sets one, and all four are cleared on leaving
   * stage 4.
   */
  private boolean[] shortageFlags = { false, false, false, false };
  /**
   * Scene state: 0 is free walking, 1 is the two-option menu, 2 is a dialog, 3 is the cost screen
   * or sell grid, and 4 is the shortage popup or sell confirmation. Scene 2 uses 1 as its dialog.
   * Walking keys are honoured only at 0.
   */
  private int stage = 0;
  /**
   * Sell-grid cell 0 to 11, with row selection / 4 and column selection % 4. Backing out of a cost
   * screen or the grid resets it to 0.
   */
  private int selection = 0;
  /**
   * Wraps and pages dialog text. loadScene replaces it.
   */
  private TextPager dialogBox = null;
  /**
   * Page within the current dialog line, passed to drawPageOn each frame and reset to 0 on each
   * new line.
   */
  private int dialogPage = 0;
  /**
   * Replaced every frame by the result of drawPageOn. The key handlers read [0] to choose between
   * paging and moving to the next line, and [1] is passed back into the next drawPageOn call.
   */
  private boolean[] pagerFlags = { true, false };
  /**
   * Row of the lines array being shown. A render method resets it to 0, and stage to 0, once it
   * reaches lines.length.
   */
  private int dialogIndex = 0;
  /**
   * Highlighted option in two-option menus and the sell confirmation, 0 or 1. Each branch that
   * changes stage sets it back to 0, so a new menu opens on the first option.
   */
  private int menuChoice = 0;
  /**
   * Slows the walk animation. frameStep advances only when this is 1, then it is set to 0 and
   * counts back up on the next tick. The frame therefore changes every second moveHero call while
   * the position changes on every call.
   */
  private int moveFrame=1;
  
  /**
   * Takes the facade and game data from the canvas, allocates the frame slots, sets activeScene to
   * 1 and clears pendingKey so that a key queued before entering the scene does nothing. It then
   * loads the scene.
   */
  public VillageMap(GameCanvas canvas) {
    gfx = canvas.facade; gameData = canvas.gameData;
    // Must be allocated before loadScene, whose last loop fills every slot of this array.
    heroFrames = new Image[16];
    GameState.activeScene = 1; GameState.pendingKey = 0;
    loadScene();
  }

  /**
   * Loads the assets and start position for the scene in gameData.building. Scenes 1, 3, 4 and 101
   * keep the current hero and map position when GameState.keepBuildingPosition is set, and clear
   * the flag. The deposit screens set that flag after a successful payment.
   */
  public void loadScene() {
    // Panel and portraits are reloaded on every call, whatever the scene.
    photoImages = new Image[7];
    for (int i = 0; i < photoImages.length; i++) photoImages[i] = gfx.loadImage(new StringBuffer().append("/image/photo/").append(i).append(".png").toString());

    // Scene 101 reuses the scene 1 background. Its boxes and NPC below are the same as scene 1,
    // and only its start position differs.
    if (gameData.building==101)
        homeImage= gfx.loadImage("/image/map/home/1.png");
   else
    homeImage = gfx.loadImage(new StringBuffer().append("/image/map/home/").append(gameData.building).append(".png").toString());
    // Each case sets the start position (or keeps it under keepBuildingPosition), the collision
    // boxes, and the NPC image and offset where there is one. Buildings without a case keep
    // whatever boxes and images were loaded earlier.
    switch (gameData.building) {
    case 0:
      // Scene 0 always resets position and has no NPC. Pose 2 is the standing frame that
      // onKeyRelease gives after walking left (3 − 1).
      GameState.buildingMapY = (GameState.halfHeight - homeImage.getHeight() / 2); GameState.buildingMapX = -72; GameState.buildingHeroX = 200; GameState.buildingHeroY = 192; GameState.buildingHeroPose = 2;
      // Only the last box is an exit, target 0, a 7 px strip at map x 304 on the right edge. All
      // the others are walls.
      collisionBoxes = new int[][] { { 0, 0, 95, 71, -1 }, { 95, 0, 63, 101, -1 }, { 160, 1, 72, 81, -1 }, { 234, 0, 13, 94, -1 }, { 248, 0, 62 , 151, -1 }, { 75, 166, 54, 60, -1 }, { 202, 242, 108, 40, -1 }, { 304, 185, 7, 50, 0 } };
    break;
    case 1:
      // A set keepBuildingPosition flag keeps the stored hero and map position instead of the start
      // position, and the flag is consumed here.
      if (!GameState.keepBuildingPosition) {
        GameState.buildingMapY = (GameState.halfHeight - homeImage.getHeight() / 2);
        GameState.buildingHeroPose = 2; GameState.buildingMapX = -127; GameState.buildingHeroX = 200; GameState.buildingHeroY = 144;
      }
      else GameState.keepBuildingPosition = false;
      // Two exits: target 1 on the right edge at map x 358, and target 101 along the bottom at map
      // (77, 293).
      collisionBoxes = new int[][] { { 147, 4, 204, 74, -1 }, { 220, 58, 37, 87, -1 }, { 286, 58, 35, 88, -1 }, { 350, 67, 15, 77, -1 }, { 143, 90, 34, 102, -1 }, { 0, 151, 141, 41, -1 }, { 0, 214, 47, 73, -1 }, { 0, 287, 78, 17, -1 }, { 143, 287, 224, 17, -1 }, { 350, 208, 16, 79, -1 }, { 158, 227, 34, 49, -1 }, { 222, 227, 34, 49, -1 }, { 286, 227, 34, 49, -1 }, { 358, 145, 7, 60, 1 }, { 77, 293, 63, 8, 101 } };
      // The NPC stands at map (183, 60). drawNpc and both proximity tests add the current map
      // offset to this.
      npcOffsetX = 183; npcOffsetY = 60; npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/2.png");
      // The loop stops at length − 1, so slots 0 to 10 are loaded and slot 11 is not.
      // renderFeiFeiScene draws only items 0 to 2.
      itemImages = new Image[12]; for (int i = 0; i < itemImages.length - 1; i++)
        itemImages[i] = gfx.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString());
    break;
      case 101:
          if (!GameState.keepBuildingPosition) {
           
            // The hero starts at (104, 240) standing in pose 4, the standing frame that follows
            // walking up, with the map at (0, 2).
            GameState.buildingHeroPose = 4; GameState.buildingMapY = 2; GameState.buildingMapX = 0; GameState.buildingHeroX = 104; GameState.buildingHeroY = 240;
          }
          else GameState.keepBuildingPosition = false;
          // Identical to scene 1's list, including both exits with targets 1 and 101.
          collisionBoxes = new int[][] { { 147, 4, 204, 74, -1 }, { 220, 58, 37, 87, -1 }, { 286, 58, 35, 88, -1 }, { 350, 67, 15, 77, -1 }, { 143, 90, 34, 102, -1 }, { 0, 151, 141, 41, -1 }, { 0, 214, 47, 73, -1 }, { 0, 287, 78, 17, -1 }, { 143, 287, 224, 17, -1 }, { 350, 208, 16, 79, -1 }, { 158, 227, 34, 49, -1 }, { 222, 227, 34, 49, -1 }, { 286, 227, 34, 49, -1 }, { 358, 145, 7, 60, 1 }, { 77, 293, 63, 8, 101 } };
          npcOffsetX = 183; npcOffsetY = 60; npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/2.png");
          itemImages = new Image[12]; for (int i = 0; i < itemImages.length - 1; i++)
              itemImages[i] = gfx.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString());
          break;
    case 2:
      // Scene 2 always resets its start. It is the only scene where walking up or down scrolls the
      // map (see moveHero).
      GameState.buildingHeroPose = 4; GameState.buildingMapY = -51; GameState.buildingMapX = -68; GameState.buildingHeroX = 128; GameState.buildingHeroY = 240;
      // The single exit, target 2, is the 62 px strip at map (174, 349) along the bottom.
      collisionBoxes = new int[][] { { 0, 0, 143, 97, -1 }, { 141, 1, 83, 112, -1 }, { 225, 1, 76, 80, -1 }, { 301, 65, 29, 31, -1 }, { 1, 98, 12, 108, -1 }, { 79, 124, 33, 87, -1 }, { 156, 152, 131, 88, -1 }, { 0, 207, 112, 97, -1 }, { 0, 347, 173, 13, -1 }, { 236, 347, 49, 13, -1 }, { 285, 273, 46, 86, -1 }, { 174, 349, 62, 10, 2 } };
      // No item images are loaded, because scene 2 only shows a text dialog.
      npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/1.png");
      npcOffsetX = 209; npcOffsetY = 220;
    break;
    case 3:
      if (!GameState.keepBuildingPosition) {
        // Centres the map vertically: halfHeight minus half the background height.
        GameState.buildingMapY = (GameState.halfHeight - homeImage.getHeight() / 2);
        GameState.buildingHeroPose = 4; GameState.buildingMapX = 0; GameState.buildingHeroX = 120; GameState.buildingHeroY = 224;
      }
      else GameState.keepBuildingPosition = false;
      // Three walls and one exit, target 3, a 4 px high strip at map (98, 261).
      collisionBoxes = new int[][] { { 0, 0, 251, 110, -1 }, { 2, 144, 222, 50, -1 }, { 0, 195, 32, 71, -1 }, { 98, 261, 61, 4, 3 } };
      npcOffsetX = 89; npcOffsetY = 161; npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/3.png");
      // Same partial load; renderAiLiScene draws items 3–5 and reads sizes of items 0–2.
      itemImages = new Image[12]; for (int i = 0; i < itemImages.length - 1; i++)
        itemImages[i] = gfx.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString());
    break;
    case 4:
      // As in scenes 1 and 3, the start is skipped and the flag consumed when keepBuildingPosition
      // is set.
      if (!GameState.keepBuildingPosition) { GameState.buildingMapY = (GameState.halfHeight - homeImage.getHeight() / 2); GameState.buildingHeroPose = 4; GameState.buildingMapX = -126; GameState.buildingHeroX = 160; GameState.buildingHeroY = 208; }
      else GameState.keepBuildingPosition = false;
      // The exit box, target 4, is the 60 px gap at map (271, 213) between the two short walls
      // next to it.
      collisionBoxes = new int[][] { { 1, 2, 15, 226, -1 }, { 17, 0, 60, 118, -1 }, { 79, 0, 28, 90, -1 }, { 108, 0, 129, 104, -1 }, { 237, 0, 124, 91, -1 }, { 335, 90, 27, 9, -1 }, { 118, 136, 40, 88, -1 }, { 40, 190, 78, 37, -1 }, { 218, 150, 22, 78, -1 }, { 238, 213, 31, 15, -1 }, { 332, 213, 31, 14, -1 }, { 271, 213, 60, 14, 4 } };
      npcOffsetX = 83; npcOffsetY = 75; npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/4.png");
      // Same partial load; renderMeiErScene draws items 6–8 and reads sizes of items 0–2.
      itemImages = new Image[12]; for (int i = 0; i < itemImages.length - 1; i++)
        itemImages[i] = gfx.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString());
    break;
    case 5:
      // Scene 5 always sets its start position. The intro branch below then overrides it.
      GameState.buildingMapY = (GameState.halfHeight - homeImage.getHeight() / 2);
      GameState.buildingHeroPose = 4; GameState.buildingMapX = -72; GameState.buildingHeroX = 112; GameState.buildingHeroY = 248;
      collisionBoxes = new int[][] { { 2, 0, 81, 106, -1 }, { 98, 0, 238, 92, -1 }, { 3, 120, 41, 177, -1 }, { 38, 297, 126, 13, -1 }, { 225, 297, 96, 13, -1 }, { 319, 169, 14, 140, -1 }, { 96, 163, 35, 68, -1 }, { 139, 228, 107, 39, -1 }, { 256, 162, 35, 71, -1 }, { 140, 137, 106, 49, -1 }, { 77, 0, 26, 75, -1 }, { 167, 297, 55, 14, 5 } };
      npcImages = new Image[1]; npcImages[0] = gfx.loadImage("/image/npc/0.png");
      // The NPC stands at map (170, 85). Scene 5's collision boxes do not include it, so
      // isClearOfNpc keeps the hero off it.
      npcOffsetX = 170; npcOffsetY = 85;
      // With introDialog the scene only plays the intro dialog, so the hero is placed standing and
      // no item images are loaded. renderIntroDialog never reads them.
      if (gameData.introDialog) { GameState.buildingHeroX = 112; GameState.buildingHeroY = 88; GameState.buildingMapX = -24; GameState.buildingMapY = -1; GameState.buildingHeroPose = 0; frameStep = 0;  }
      else { itemImages = new Image[13]; for (int i = 0; i < itemImages.length - 1; i++) itemImages[i] = gfx.loadImage(new StringBuffer().append("/image/items/").append(i).append(".png").toString()); itemImages[12] = gfx.loadImage("/image/ui/30.png"); }
    break;
    }
    // Reloaded on every call, into the array allocated by the constructor.
    for (int i = 0; i < heroFrames.length; i++) heroFrames[i] = gfx.loadImage(new StringBuffer().append("/image/hero/").append(i).append(".png").toString());
    // A fresh pager per load. dialogIndex, dialogPage and stage are not reset here.
    dialogBox = new TextPager();
    // Starts the scene music through the facade at the shared volume.
    gfx.playSound("/audio/1.mid", "audio/midi", GameState.soundVolume, -1);
  }

  /**
   * Pay-to-work screen for scene 4. It costs one each of itemCounts[6], [7] and [8] plus 10 of
   * gameData.money. On success it sets screenState 23 and keepBuildingPosition, so loadScene keeps
   * this scene's position when the scene is loaded again.
   */
  private void updateMeiErScene() {
    // Stage 0: fire or 5 opens the menu only near the NPC. Other keys are ignored here and handled
    // as movement elsewhere.
    if (stage == 0) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      // isFarFromNpc returns false when the hero is within 20 px of the NPC, hence the negation.
      case GameState.KEY_NUM5: if (!isFarFromNpc()) stage = 1;
      }
    } else if (stage == 1) {
      // Menu keys: fire or 5 confirms the highlighted option, any horizontal key toggles it, and 1
      // or 2 pick an option directly.
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      // Option 0 leads to the dialog (stage 2) and option 1 to the cost screen (stage 3).
      case GameState.KEY_NUM5: if (menuChoice == 0) { stage = 2; menuChoice = 0; } else { stage = 3; menuChoice = 0; }
      break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
      case GameState.KEY_NUM6: if (menuChoice == 0) menuChoice = 1; else menuChoice = 0;
      break;
      case GameState.KEY_NUM1: stage = 2; menuChoice = 0;
      break;
      case GameState.KEY_NUM2: stage = 3; menuChoice = 0;
      }
    } else if (stage == 2) {
      // This stage has no key that leaves it. renderMeiErScene returns to stage 0 after the last
      // line.
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      // When pagerFlags[0] is true, the key pages further through the current line. Otherwise it
      // moves to the next line and restarts paging. The renderer ends the dialog once dialogIndex
      // passes the last line.
      case GameState.KEY_NUM5: if (pagerFlags[0] == true) { ++dialogPage; } else { pagerFlags[0] = true; dialogPage = 0; ++dialogIndex; } break;
      }
    } else if (stage == 3) {
      switch (GameState.pendingKey) {
      // Soft right backs out of the cost screen to free walking.
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 0;
      break;
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        // The checks run in order, items 6, 7, 8 and then money, and the first failure flags its
        // popup. For example, counts 0, 0 and 5 set only shortageFlags[0].
        if (gameData.itemCounts[6] == 0) { shortageFlags[0] = true; stage = 4; } 
        else if (gameData.itemCounts[7] == 0) { shortageFlags[1] = true; stage = 4; }
        else if (gameData.itemCounts[8] == 0) { shortageFlags[2] = true; stage = 4; } 
        else if (gameData.money < 10) { shortageFlags[3] = true; stage = 4; } 
        else {
          // For example, item counts 2, 1, 3 with money 15 become 1, 0, 2 with money 5.
          gameData.itemCounts[6]--; gameData.itemCounts[7]--; gameData.itemCounts[8]--;
          // The money < 10 check above means money cannot go below zero here.
          gameData.money -= 10;
          // stage is left at 3. The new screenState hands control to other code, and
          // keepBuildingPosition makes loadScene keep the hero's spot on return.
          GameState.screenState = 23; GameState.keepBuildingPosition = true;
        }
      }
    } else if (stage == 4) {
      switch (GameState.pendingKey) {
      // Only soft right closes the popup. It goes back to the cost screen with all four flags
      // cleared, so the next check starts fresh.
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 3; shortageFlags[0] = shortageFlags[1] = shortageFlags[2] = shortageFlags[3] = false;
      }
    }
  }

  /**
   * Same state machine as updateMeiErScene, for scene 3. It pays with itemCounts[3], [4] and [5]
   * plus 10 of gameData.money, and success sets screenState 21.
   */
  private void updateAiLiScene() {
    // Same walking-stage rule as in scene 4: the menu opens only when isFarFromNpc is false.
    if (stage == 0) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (!isFarFromNpc()) stage = 1;
      }
    } else if (stage == 1) {
      // Same menu handling: confirm, toggle or direct pick by 1 and 2.
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5: if (menuChoice == 0) { stage = 2; menuChoice = 0; } else { stage = 3; menuChoice = 0; }
      break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
      case GameState.KEY_NUM6: if (menuChoice == 0) menuChoice = 1; else menuChoice = 0; 
      break;
      case GameState.KEY_NUM1: stage = 2; menuChoice = 0;
      break;
      case GameState.KEY_NUM2: stage = 3; menuChoice = 0;
      }
    } else if (stage == 2) {
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5: if (pagerFlags[0] == true) { ++dialogPage; } else { pagerFlags[0] = true; dialogPage = 0; ++dialogIndex; } break;
      }
    } else if (stage == 3) {
      // Cost screen for scene 3. Soft right leaves, and confirm checks stock and money in that
      // order.
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 0;
      break;
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        // These indices must match items 3–5, which renderAiLiScene shows as the cost.
        if (gameData.itemCounts[3] == 0) { shortageFlags[0] = true; stage = 4; }
        else if (gameData.itemCounts[4] == 0) { shortageFlags[1] = true; stage = 4; } 
        else if (gameData.itemCounts[5] == 0) { shortageFlags[2] = true; stage = 4; }
        else if (gameData.money < 10) { shortageFlags[3] = true; stage = 4; }
        else {
          gameData.itemCounts[3]--; gameData.itemCounts[4]--; gameData.itemCounts[5]--;
          gameData.money -= 10; 
          // The same hand-off as scene 4, with screenState 21.
          GameState.screenState = 21; GameState.keepBuildingPosition = true;
        }
      }
    } else if (stage == 4) {
      // Closes the popup back to the cost screen and clears the flags.
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 3; shortageFlags[0] = shortageFlags[1] = shortageFlags[2] = shortageFlags[3] = false;
      }
    }
  }

  /**
   * Same state machine for scenes 1 and 101. It pays with itemCounts[0], [1] and [2] plus 10 of
   * gameData.money, and success sets screenState 20.
   */
  private void updateFeiFeiScene() {
    // Shared by scenes 1 and 101, which have the same NPC placement.
    if (stage == 0) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5: if (!isFarFromNpc()) stage = 1;
      }
    } else if (stage == 1) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5: if (menuChoice == 0) { stage = 2; menuChoice = 0; } else { stage = 3; menuChoice = 0; }
      break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
      case GameState.KEY_NUM6: if (menuChoice == 0) menuChoice = 1; else menuChoice = 0;
      break;
      case GameState.KEY_NUM1: stage = 2; menuChoice = 0;
      break;
      case GameState.KEY_NUM2: stage = 3; menuChoice = 0;
      }
    } else if (stage == 2) {
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      // Advances the dialog in the same way as the other stage-2 handlers.
      case GameState.KEY_NUM5: if (pagerFlags[0] == true) ++dialogPage;  
          else { pagerFlags[0] = true; dialogPage = 0; ++dialogIndex; }
      }
    } else if (stage == 3) {
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 0;
      break;
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        // These indices must match items 0–2, which renderFeiFeiScene shows as the cost.
        if (gameData.itemCounts[0] == 0) { shortageFlags[0] = true; stage = 4; }
        else if (gameData.itemCounts[1] == 0) { shortageFlags[1] = true; stage = 4; }
        else if (gameData.itemCounts[2] == 0) { shortageFlags[2] = true; stage = 4; }
        else if (gameData.money < 10) { shortageFlags[3] = true; stage = 4; }
        else {
          // Example: counts 1, 1, 1 with money 10 become 0, 0, 0 with money 0. Both the stock and
          // the money checks pass at exactly these values.
          gameData.itemCounts[0]--; gameData.itemCounts[1]--; gameData.itemCounts[2]--;
          gameData.money -= 10;
          // The same hand-off with screenState 20. It happens from scene 101 as well as scene 1.
          GameState.screenState = 20; GameState.keepBuildingPosition = true;
        }
      }
    } else if (stage == 4) {
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 3; shortageFlags[0] = shortageFlags[1] = shortageFlags[2] = shortageFlags[3] = false;
      }
    }
  }

  /**
   * Handles one queued action: first the scene handler, then the -6 handling below, then
   * pendingKey is cleared so the same action never acts twice. With introDialog, only the intro
   * dialog advances.
   */
  public void update() {
      // With introDialog set, only advanceDialog runs: no scene handler and no soft-left check.
      // Building 0 has no case, so only the check below acts there.
      if (gameData.introDialog) advanceDialog(); else { switch (gameData.building) {
               case 1:
            case 101:
                updateFeiFeiScene();
                break;
            case 2: updateDaWeiDialog();
           
            break;
            case 3: updateAiLiScene();
              
            break;
            case 4: updateMeiErScene();
              
            break;
            case 5: updateSellMenu();
            
           break; 
          }
              // This runs after the scene handler. In a dialog, -6 has therefore already advanced
              // the text before screenState is set to 41 and the sound released. A -6 that has
              // just paid for a mini-game keeps its screenState.
              if (GameState.pendingKey == GameState.KEY_SOFT_LEFT && GameState.screenState == 11) {
                  // Only walking poses are odd. The decrement below would turn them into the
                  // matching standing pose.
                  if (GameState.buildingHeroPose == 1 || GameState.buildingHeroPose == 3 || GameState.buildingHeroPose == 5 || GameState.buildingHeroPose == 7) {
                      if ( !gameData.introDialog&&stage==0) {
                          switch (releasedKey) {
                              case GameState.KEY_RIGHT:
                              case GameState.KEY_LEFT:
                              case GameState.KEY_NUM4:
                              case GameState.KEY_NUM6:
                                  GameState.buildingHeroPose--;
                                  break;
                              case GameState.KEY_DOWN:
                              case GameState.KEY_UP:
                              case GameState.KEY_NUM2:
                              case GameState.KEY_NUM8:
                                  GameState.buildingHeroPose--;
                                  break;
                          }
                          releasedKey = 0;
                      }
                  }
                  // Applies in any stage when screenState is still 11, so soft left also works
                  // from an open menu. The sound is released before leaving.
                  GameState.screenState = 41;
                  gfx.releaseSound();
         
              }
      }
      // Cleared on every path, including the intro, so each queued key is seen by exactly one
      // update.
      GameState.pendingKey = 0;
     
  }
  
  /**
   * Starts walking only from a standing state (even buildingHeroPose) and only while free walking,
   * so a repeated press while walking does nothing. Mapping: -4/54 gives 1, -3/52 gives 3, -2/56
   * gives 7, -1/50 gives 5. moveHero treats 1 as right, 3 as left, 5 as up and 7 as down.
   */
  public void setMoveDirection(int keyCode) {
      // Both conditions must hold: the hero is standing (an even pose) and not in the intro or a
      // menu. Otherwise the key is ignored.
      if (GameState.buildingHeroPose==0||GameState.buildingHeroPose==2||GameState.buildingHeroPose==4||GameState.buildingHeroPose==6)
      if ( !gameData.introDialog&&stage==0)
       
          switch (keyCode) {
          case GameState.KEY_RIGHT:
          case GameState.KEY_NUM6:
              GameState.buildingHeroPose = 1;
              break;
          case GameState.KEY_LEFT:
          case GameState.KEY_NUM4:
              GameState.buildingHeroPose = 3;
              break;
          case GameState.KEY_DOWN:
          case GameState.KEY_NUM8:
              GameState.buildingHeroPose = 7;
              break;
          case GameState.KEY_UP:
          case GameState.KEY_NUM2:
              GameState.buildingHeroPose = 5;
              break;
          }
  }
  
  /**
   * Turns a walking pose into its standing pose by subtracting 1 (1→0, 3→2, 5→4, 7→6), only at
   * stage 0 outside the intro. Any direction key stops the walk, even one that does not match:
   * walking right (1) and releasing up gives 0. Keys not in the lists leave the hero walking.
   */
  public void onKeyRelease(int keyCode) {
      if (GameState.buildingHeroPose == 1 || GameState.buildingHeroPose == 3 || GameState.buildingHeroPose == 5 || GameState.buildingHeroPose == 7) {
          if ( !gameData.introDialog&&stage==0) {
              this.releasedKey = keyCode;
              switch (releasedKey) {
                  case GameState.KEY_RIGHT:
                  case GameState.KEY_LEFT:
                  case GameState.KEY_NUM4:
                  case GameState.KEY_NUM6:
                      GameState.buildingHeroPose--;
                      break;
                  case GameState.KEY_DOWN:
                  case GameState.KEY_UP:
                  case GameState.KEY_NUM2:
                  case GameState.KEY_NUM8:
                      GameState.buildingHeroPose--;
                     
                      break;
              }
              releasedKey = 0;
          }
      }
  }
  
  /**
   * Draws the background, the NPC and then the hero before moveHero runs. The frame shown is
   * therefore the position before this tick's step, and the stage overlays are drawn last so they
   * sit on top.
   */
  public void render()
  {
    drawBackground();
    drawNpc();
    drawHero(); moveHero();
    // In the intro, only the intro dialog is drawn, whatever the building.
    if (gameData.introDialog) { renderIntroDialog(); } else {
      switch (gameData.building) {
      
       case 1:
       case 101:
                renderFeiFeiScene();
                break;
      case 2: renderDaWeiDialog();
      break;
      case 3: renderAiLiScene();
      break;
      case 4: renderMeiErScene();
      break;
      case 5: renderSellGrid();
      }
    }
   
  }

  /**
   * Only drops references. The object cannot be used afterwards because gfx and gameData are null.
   * It also leaves gameData.introDialog false and pendingKey 0.
   */
  public void dispose() {
    // Drops image and table references so they can be collected. drawHero, canMoveTo and the
    // render methods all use these arrays, so nothing may call them after this.
    homeImage = null;
    for (int i = 0; i < heroFrames.length; i++) heroFrames[i] = null; heroFrames = null;
    if (npcImages != null) { for (int i = 0; i < npcImages.length; i++) npcImages[i] = null; npcImages = null; }
    for (int i = 0; i < photoImages.length; i++) photoImages[i] = null; photoImages = null;
    if (itemImages != null) { for (int i = 0; i < itemImages.length; i++) itemImages[i] = null; itemImages = null; }
    // Rows are cleared before the array itself. drawHero reads this table.
    for (int i = 0; i < frameSequence.length; i++) frameSequence[i] = null; frameSequence = null;
    for (int i = 0; i < collisionBoxes.length; i++) collisionBoxes[i] = null; collisionBoxes = null;
    // introDialog is set to false on the shared game data, so the intro runs only until this scene
    // is disposed. The instance fields become null after it.
    gameData.introDialog = false; gfx = null; gameData = null; pagerFlags = null; dialogBox = null; shortageFlags = null; GameState.pendingKey = 0;
    
  }

  /**
   * Intro dialog paging, following the same rule as stage 2 of the deposit screens.
   */
  private void advanceDialog() {
    // Soft left, fire and 5 either page or step to the next line. renderIntroDialog decides when
    // the dialog is over.
    switch (GameState.pendingKey) {
    case GameState.KEY_SOFT_LEFT:
    case GameState.KEY_FIRE:
    case GameState.KEY_NUM5:
      if (pagerFlags[0] == true) { ++dialogPage; } else { pagerFlags[0] = true; dialogPage = 0; ++dialogIndex; } break;
    }
  }
  
  /**
   * Scene 2 has no menu: near the NPC, fire or 5 opens the dialog directly as stage 1, and the
   * same keys then page it.
   */
  public void updateDaWeiDialog()
  {
    if (stage == 0) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (!isFarFromNpc()) stage = 1;
      }
    } else if (stage == 1)
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (pagerFlags[0] == true) { ++dialogPage; } else { pagerFlags[0] = true; dialogPage = 0; ++dialogIndex; } break;
      }
  }

  /**
   * Scene 4 screens. Stage 2 picks one line from gameData.meiErAffection, and stages 3–4 show the
   * cost of items 6–8 and the shortage popup.
   */
  private void renderMeiErScene()
  {
    // Menu overlay: the panel sits at the bottom centre, and the two options sit either side of
    // halfWidth at the panel's vertical middle. The highlighted option uses colour 16711680 and
    // the other uses 0.
    if (stage == 1) {
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      if (menuChoice == 0) {
        gfx.drawText(16711680, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(0, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      } else if (menuChoice == 1) {
        gfx.drawText(0, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(16711680, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      }
    } else if (stage == 2) {
      String[][] lines = null;
      // meiErAffection picks one of four single-line dialogs: below 50, 50–99, 100–199, and 200 or
      // more. The first test also catches negative values.
      if (gameData.meiErAffection < 50) lines = new String[][] { { "\u73ab\u513f", "\u73ab\u513f:\u5f88\u9ad8\u5174\u8ba4\u8bc6\u4f60\u3002" } };
      else if ((gameData.meiErAffection >= 0) && (gameData.meiErAffection < 100)) lines = new String[][] { { "\u73ab\u513f", "\u6700\u8fd1\u611f\u89c9\u5f88\u52aa\u529b\u554a\uff01" } };
      else if ((gameData.meiErAffection >= 100) && (gameData.meiErAffection < 200)) lines = new String[][] { { "\u73ab\u513f", "\u73ab\u513f:\u4f60\u597d\u5f3a\u58ee\u554a\uff0c\u597d\u559c\u6b22\u4f60\u8fd9\u6837\u7684\u7537\u5b69\u3002" } };
      else lines = new String[][] { { "\u73ab\u513f", "\u73ab\u513f\uff1a\u554a\uff01\u4f60\u6765\u4e86\uff0c\u4eca\u5929\u8981\u591a\u966a\u966a\u6211\u54e6\uff01" } };
      // Checked before drawing. With one line, the key that moves dialogIndex to 1 closes the
      // dialog on the next frame: stage returns to 0 and the pager is primed for the next dialog.
      if (dialogIndex >= lines.length) { pagerFlags[0] = true; dialogPage = 0; dialogIndex = 0; stage = 0; return; }
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      // The text box is 226×34 at x 7, 15 px below the top of the panel, on the current page.
      pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
      // The speaker portrait is right-aligned above the panel when the line's speaker tag matches.
      if (lines[dialogIndex][0].trim().equals("\u73ab\u513f")) gfx.drawImageWithBackground(-1, photoImages[6], GameState.screenWidth - photoImages[6].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[6].getHeight(), 0);
    } else if ((stage == 3) || (stage == 4) || (stage == 5)) {
      // A 148×176 box with a 2 px border, left edge at halfWidth − 74 and top at halfHeight − 118.
      // For example, a 240×320 screen puts it at (46, 42).
      gfx.fillRect(4944674, GameState.halfWidth - 64 - 10 - 2, GameState.halfHeight - 48 - 10 - 60 - 2, 148 + 4, 176 + 4);
      gfx.fillRect(13886639, GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60, 148, 176);
      gfx.drawText(16711680, "\u8fdb\u5165\u6253\u5de5\u5730\u70b9\u9700\u652f\u4ed8", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 5, Graphics.HCENTER | Graphics.TOP);
      // The three cost rows start 20, 25 and 30 px below the title. Each row also goes down by the
      // heights of items 0 and 1, not of the item drawn.
      gfx.drawImageWithBackground(-1, itemImages[6], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 20 + gfx.getTextHeight(), 0);
      gfx.drawImageWithBackground(-1, itemImages[7], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 25 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      gfx.drawImageWithBackground(-1, itemImages[8], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight(), 0);
      // The "X 1" labels line up 4 to 5 px below each item row, 10 px right of centre.
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 24 + gfx.getTextHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 29 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 35 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight(), 0);
      // The amount in this label must match the 10 deducted from gameData.money in
      // updateMeiErScene.
      gfx.drawText(0, "\u91d1\u94b1\uff1a10", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight() + 30, Graphics.HCENTER | Graphics.TOP);
      // Stage 3 labels the two soft keys at the bottom corners of the box.
      if (stage == 3) { gfx.drawText(0, "\u786e\u5b9a", GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 64 - 10 + 120 + 8 + 20 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); }
      else if (stage == 4) { gfx.fillRect(16776960, GameState.halfWidth - 52, GameState.halfHeight - 27, 100 + 4, 50 + 4); gfx.fillRect(16777215, GameState.halfWidth - 50, GameState.halfHeight - 25, 100, 50);
        // Shows the first flagged item's picture with the shortage text, or a money message when
        // only shortageFlags[3] is set. Item widths 0 to 2 place the picture.
        if (shortageFlags[0] == true) { gfx.drawImageWithBackground(-1, itemImages[6], GameState.halfWidth - itemImages[0].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[1] == true) { gfx.drawImageWithBackground(-1, itemImages[7], GameState.halfWidth - itemImages[1].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[2] == true) { gfx.drawImageWithBackground(-1, itemImages[8], GameState.halfWidth - itemImages[2].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[3] == true) { gfx.drawText(0, "\u91d1\u94b1\u4e0d\u8db3", GameState.halfWidth - gfx.textWidth("\u91d1\u94b1\u4e0d\u8db3") / 2, GameState.halfHeight - gfx.getTextHeight(), 0); }
        
        // The back label sits in the popup's bottom-right corner, matching the soft-right key that
        // closes it.
        gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 50 + 100 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 25 + 50 - gfx.getTextHeight(), 0); }
    }
  }

  /**
   * Scene 3 screens, with the same layout as renderMeiErScene. Items 3–5 are the cost and
   * gameData.aiLiAffection chooses the line.
   */
  private void renderAiLiScene() {
    // Same menu overlay as renderMeiErScene.
    if (stage == 1) {
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      if (menuChoice == 0) {
        gfx.drawText(16711680, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(0, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      } else if (menuChoice == 1) {
        gfx.drawText(0, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(16711680, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      }
    } else if (stage == 2) {
      String[][] lines = null;
      // The tiers use the same 50/100/200 bounds as renderMeiErScene.
      if (gameData.aiLiAffection < 50) lines = new String[][] { { "\u827e\u4e3d", "\u827e\u4e3d:\u4f60\u597d\u5417\uff1f" } };
      else if ((gameData.aiLiAffection >= 0) && (gameData.aiLiAffection < 100)) lines = new String[][] { { "\u827e\u4e3d", "\u827e\u4e3d:\u60f3\u5c1d\u5c1d\u770b\u521a\u91c7\u7684\u6c34\u679c\u5417\uff1f" } };
      else if ((gameData.aiLiAffection >= 100) && (gameData.aiLiAffection < 200)) lines = new String[][] { { "\u827e\u4e3d", "\u827e\u4e3d:\u6709\u65f6\u95f4\u966a\u6211\u53bb\u91c7\u6c34\u679c\u5427\uff0c\u6700\u559c\u6b22\u6e05\u6668\u7684\u679c\u56ed\u4e86\u3002" } }; 
      else lines = new String[][] { { "\u827e\u4e3d", "\u827e\u4e3d\uff1a\u597d\u5e0c\u671b\u53ef\u4ee5\u548c\u4e00\u4e2a\u4eba\u5171\u540c\u7ecf\u8425\u679c\u56ed\u554a\uff01" } };
      if (dialogIndex >= lines.length) { pagerFlags[0] = true; dialogPage = 0; dialogIndex = 0; stage = 0; return; }
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
      // Speaker portrait 5 for this scene.
      if (lines[dialogIndex][0].trim().equals("\u827e\u4e3d")) gfx.drawImageWithBackground(-1, photoImages[5], GameState.screenWidth - photoImages[5].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[5].getHeight(), 0);
    } else if ((stage == 3) || (stage == 4) || (stage == 5)) {
      gfx.fillRect(4944674, GameState.halfWidth - 64 - 10 - 2, GameState.halfHeight - 48 - 10 - 60 - 2, 148 + 4, 176 + 4);
      gfx.fillRect(13886639, GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60, 148, 176);
      gfx.drawText(16711680, "\u8fdb\u5165\u6253\u5de5\u5730\u70b9\u9700\u652f\u4ed8", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 5, Graphics.HCENTER | Graphics.TOP);
      gfx.drawImageWithBackground(-1, itemImages[3], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 20 + gfx.getTextHeight(), 0);
      gfx.drawImageWithBackground(-1, itemImages[4], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 25 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      // The third cost item is drawn 2 px further right and 6 px lower than in the other two cost
      // screens.
      gfx.drawImageWithBackground(-1, itemImages[5], GameState.halfWidth - 33, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight() + 6, 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 24 + gfx.getTextHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 29 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 35 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight(), 0);
      gfx.drawText(0, "\u91d1\u94b1\uff1a10", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight() + 30, Graphics.HCENTER | Graphics.TOP);
      // Soft-key labels for the cost screen, at the same positions as in the other scenes.
      if (stage == 3) { gfx.drawText(0, "\u786e\u5b9a", GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 64 - 10 + 120 + 8 + 20 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); }
      else if (stage == 4) { gfx.fillRect(16776960, GameState.halfWidth - 52, GameState.halfHeight - 27, 100 + 4, 50 + 4); gfx.fillRect(16777215, GameState.halfWidth - 50, GameState.halfHeight - 25, 100, 50);
        // Shortage popup for items 3 to 5, placed by the widths of items 0 to 2.
        if (shortageFlags[0] == true) { gfx.drawImageWithBackground(-1, itemImages[3], GameState.halfWidth - itemImages[0].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[1] == true) { gfx.drawImageWithBackground(-1, itemImages[4], GameState.halfWidth - itemImages[1].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[2] == true) { gfx.drawImageWithBackground(-1, itemImages[5], GameState.halfWidth - itemImages[2].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[3] == true) { gfx.drawText(0, "\u91d1\u94b1\u4e0d\u8db3", GameState.halfWidth - gfx.textWidth("\u91d1\u94b1\u4e0d\u8db3") / 2, GameState.halfHeight - gfx.getTextHeight(), 0); }
       
        gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 50 + 100 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 25 + 50 - gfx.getTextHeight(), 0); }
    }
  }

  /**
   * Scenes 1 and 101, with the same layout. Items 0–2 are the cost and gameData.feiFeiAffection
   * chooses the line.
   */
  private void renderFeiFeiScene() {
    // Same menu overlay, used for scenes 1 and 101.
    if (stage == 1) {
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      if (menuChoice == 0) {
        gfx.drawText(16711680, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(0, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      } else if (menuChoice == 1) {
        gfx.drawText(0, "1.\u5bf9\u8bdd", GameState.halfWidth - gfx.textWidth("1.\u5bf9\u8bdd") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(16711680, "2.\u6253\u5de5", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      }
    } else if (stage == 2) {
      String[][] lines = null;
      // feiFeiAffection picks one of four single-line dialogs with the same bounds.
      if (gameData.feiFeiAffection < 50) lines = new String[][] { { "\u83f2\u83f2", "\u83f2\u83f2:\u6b22\u8fce\u5149\u4e34\u3002" } };
      else if ((gameData.feiFeiAffection >= 0) && (gameData.feiFeiAffection < 100)) lines = new String[][] { { "\u83f2\u83f2", "\u83f2\u83f2:\u6211\u5f88\u559c\u6b22\u9c9c\u82b1\uff0c\u4f60\u559c\u6b22\u5417\uff1f" } };
      else if ((gameData.feiFeiAffection >= 100) && (gameData.feiFeiAffection < 200)) lines = new String[][] { { "\u83f2\u83f2", "\u83f2\u83f2:\u6211\u505a\u4e86\u4e9b\u65b0\u83dc\uff0c\u8981\u8bd5\u5c1d\u4e0b\u5417\uff1f" } };
      else lines = new String[][] { { "\u83f2\u83f2", "\u83f2\u83f2:\u6709\u65f6\u95f4\u7684\u8bdd\uff0c\u6211\u4eec\u4e00\u8d77\u53bb\u8d4f\u82b1\u597d\u5417\uff1f" } };
      if (dialogIndex >= lines.length) { pagerFlags[0] = true; dialogPage = 0; dialogIndex = 0; stage = 0; return; }
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
      // Speaker portrait 4 for this scene.
      if (lines[dialogIndex][0].trim().equals("\u83f2\u83f2")) gfx.drawImageWithBackground(-1, photoImages[4], GameState.screenWidth - photoImages[4].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[4].getHeight(), 0);
    } else if ((stage == 3) || (stage == 4) || (stage == 5)) {
      gfx.fillRect(4944674, GameState.halfWidth - 64 - 10 - 2, GameState.halfHeight - 48 - 10 - 60 - 2, 148 + 4, 176 + 4);
      gfx.fillRect(13886639, GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60, 148, 176);
      gfx.drawText(16711680, "\u8fdb\u5165\u6253\u5de5\u5730\u70b9\u9700\u652f\u4ed8", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 5, Graphics.HCENTER | Graphics.TOP);
      // Items 0 to 2 are both drawn and used for the row spacing here.
      gfx.drawImageWithBackground(-1, itemImages[0], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 20 + gfx.getTextHeight(), 0);
      gfx.drawImageWithBackground(-1, itemImages[1], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 25 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      gfx.drawImageWithBackground(-1, itemImages[2], GameState.halfWidth - 35, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 24 + gfx.getTextHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 29 + gfx.getTextHeight() + itemImages[0].getHeight(), 0);
      gfx.drawText(0, "X 1", GameState.halfWidth + 10, GameState.halfHeight - 48 - 10 - 60 + 35 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight(), 0);
      gfx.drawText(0, "\u91d1\u94b1\uff1a10", GameState.halfWidth, GameState.halfHeight - 48 - 10 - 60 + 30 + gfx.getTextHeight() + itemImages[0].getHeight() + itemImages[1].getHeight() + 30, Graphics.HCENTER | Graphics.TOP);
      if (stage == 3) { gfx.drawText(0, "\u786e\u5b9a", GameState.halfWidth - 64 - 10, GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 64 - 10 + 120 + 8 + 20 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 48 - 10 - 60 + 6 + 90 + 80 - gfx.getTextHeight(), 0); }
      else if (stage == 4) { gfx.fillRect(16776960, GameState.halfWidth - 52, GameState.halfHeight - 27, 100 + 4, 50 + 4); gfx.fillRect(16777215, GameState.halfWidth - 50, GameState.halfHeight - 25, 100, 50);
        if (shortageFlags[0] == true) { gfx.drawImageWithBackground(-1, itemImages[0], GameState.halfWidth - itemImages[0].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[1] == true) { gfx.drawImageWithBackground(-1, itemImages[1], GameState.halfWidth - itemImages[1].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[2] == true) { gfx.drawImageWithBackground(-1, itemImages[2], GameState.halfWidth - itemImages[2].getWidth() - 2, GameState.halfHeight - 25 + 8, 0); gfx.drawText(0, "\u4e0d\u8db3", GameState.halfWidth + 2, GameState.halfHeight - 25 + 8 + 9 - gfx.getTextHeight() / 2, 0); }
        else if (shortageFlags[3] == true) { gfx.drawText(0, "\u91d1\u94b1\u4e0d\u8db3", GameState.halfWidth - gfx.textWidth("\u91d1\u94b1\u4e0d\u8db3") / 2, GameState.halfHeight - gfx.getTextHeight(), 0); }

        gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - 50 + 100 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - 25 + 50 - gfx.getTextHeight(), 0); }
    }
  }

  /**
   * Draws only stage 1, the single dialog line. There is no menu or cost screen in scene 2.
   */
  private void renderDaWeiDialog()
  {
    if (stage == 1) {
      String[][] lines = { { "\u5927\u536b", "\u5927\u536b\uff1a\u4f60\u597d\u50cf\u662f\u4e3a\u6751\u5b50\u91cc\u5973\u5b69\u6253\u5de5\u7684\u5916\u6765\u4eba\u53e3\u3002" } };
      // Ends the dialog after its only line and returns to walking.
      if (dialogIndex >= lines.length) { pagerFlags[0] = true; dialogPage = 0; dialogIndex = 0; stage = 0; return; }
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
      // Speaker portrait 3.
      if (lines[dialogIndex][0].trim().equals("\u5927\u536b")) gfx.drawImageWithBackground(-1, photoImages[3], GameState.screenWidth - photoImages[3].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[3].getHeight(), 0);
    }
  }
  
  /**
   * Scene 5. Option 1 shows a dialog listing gameData.aiLiAffection, gameData.feiFeiAffection and
   * gameData.meiErAffection.
   * Option 2 opens the 4×3 sell grid over gameData.itemCounts[0..11].
   */
  private void updateSellMenu()
  {
    // Scene 5's menu: option 1 leads to a dialog and option 2 to the sell grid. The stage
    // transitions match the pay screens.
    if (stage == 0) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (!isFarFromNpc()) stage = 1;
      }
    } else if (stage == 1) {
      switch (GameState.pendingKey) {
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (menuChoice == 0) { stage = 2; menuChoice = 0; } else { stage = 3; menuChoice = 0; }
        break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
      case GameState.KEY_NUM6:
        if (menuChoice == 0) menuChoice = 1; else menuChoice = 0;
        break;
      case GameState.KEY_NUM1:
        stage = 2; menuChoice = 0;
      break;
      case GameState.KEY_NUM2:
        stage = 3; menuChoice = 0;
      }
    } else if (stage == 2) {
      switch (GameState.pendingKey) {
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        if (pagerFlags[0] == true) ++dialogPage; 
      else {
        pagerFlags[0] = true; dialogPage = 0; ++dialogIndex;
      }
      }
    } else if (stage == 3) {
      switch (GameState.pendingKey) {
      // Soft right closes the grid and resets the cursor to cell 0.
      case GameState.KEY_SOFT_RIGHT: selection = 0; stage = 0;
      break;
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        // selection + 1 is at least 1, so the product is nonzero whenever the stock is nonzero. An
        // empty cell (count 0) cannot open the confirmation.
        if ((selection + 1) * gameData.itemCounts[selection] != 0) stage = 4;
      break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_NUM6:
        // Right and left move through the 12 cells in order, wrapping between rows: from 3, right
        // goes to 4.
        if (selection < 11) ++selection;
      break;
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
        if (selection > 0) --selection;
      break;
      case GameState.KEY_DOWN:
      case GameState.KEY_NUM8:
        // Down moves one row and stops at the last row: from 8, 8 + 4 = 12 exceeds 11, so nothing
        // happens.
        if (selection + 4 <= 11) selection += 4;
      break;
      case GameState.KEY_UP:
      case GameState.KEY_NUM2:
        // Up moves one row, blocked on row 0.
        if (selection - 4 >= 0) selection -= 4;
      }
    } else if (stage == 4) {
      switch (GameState.pendingKey) {
      // Soft right cancels the sale and returns to the grid.
      case GameState.KEY_SOFT_RIGHT: stage = 3; menuChoice = 0;
      break;
      case GameState.KEY_SOFT_LEFT:
      case GameState.KEY_FIRE:
      case GameState.KEY_NUM5:
        // Sells one unit at price selection + 1 and returns to the grid for further sales. With
        // selection 5 and 3 in stock, this adds 6 to gameData.money and leaves 2.
        if (menuChoice == 0) { gameData.money += selection + 1; --gameData.itemCounts[selection]; stage = 3; }
        else if (menuChoice == 1) { stage = 3; }
        // Resets the highlight so the next confirmation opens on the first option.
        menuChoice = 0;
      break;
      case GameState.KEY_RIGHT:
      case GameState.KEY_LEFT:
      case GameState.KEY_NUM4:
      case GameState.KEY_NUM6:
        if (menuChoice == 0) menuChoice = 1; else menuChoice = 0;
      break;
      case GameState.KEY_NUM1:
        // Key 1 sells directly, whatever the highlight, using the same price and decrement as
        // confirming the first option.
        gameData.money += selection + 1; --gameData.itemCounts[selection]; stage = 3; menuChoice = 0;
      break;
      case GameState.KEY_NUM2:
        stage = 3; menuChoice = 0;
      }
    }
  }

  /**
   * Draws the scene 5 screens: the menu, the dialog that reports affection values, and the 4×3
   * sell grid with its confirmation popup.
   */
  private void renderSellGrid()
  {
    if (stage == 1) {
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      if (menuChoice == 0) {
        gfx.drawText(16711680, "1.\u67e5\u8be2", GameState.halfWidth - gfx.textWidth("1.\u67e5\u8be2") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(0, "2.\u51fa\u552e", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      } else if (menuChoice == 1) {
        gfx.drawText(0, "1.\u67e5\u8be2", GameState.halfWidth - gfx.textWidth("1.\u67e5\u8be2") - 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
        gfx.drawText(16711680, "2.\u51fa\u552e", GameState.halfWidth + 10, GameState.screenHeight - photoImages[0].getHeight() + photoImages[0].getHeight() / 2 - gfx.getTextHeight() / 2, 0);
      }
    } else if (stage == 2) {
      // The second line is built from the current affection values on every frame, so it always
      // shows live numbers.
      String[][] lines = { { "\u6751\u957f", "\u6751\u957f\uff1a\u8ba9\u6211\u5077\u5077\u7684\u544a\u8bc9\u4f60\uff0c\u6751\u91cc\u5973\u5b69\u5bf9\u4f60\u7684\u597d\u611f\u5427!" }, { "\u6751\u957f", "\u827e\u4e3d\uff1a" + gameData.aiLiAffection + "\uff0c" + "\u83f2\u83f2\uff1a" + gameData.feiFeiAffection + "\uff0c" + "\u73ab\u513f\uff1a" + gameData.meiErAffection } };
      if (dialogIndex >= lines.length) { pagerFlags[0] = true; dialogPage = 0; dialogIndex = 0; stage = 0; return; }
      gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
      pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
      // Speaker portrait 2, the same portrait the intro uses for this speaker tag.
      if (lines[dialogIndex][0].trim().equals("\u6751\u957f")) gfx.drawImageWithBackground(-1, photoImages[2], GameState.screenWidth - photoImages[2].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[2].getHeight(), 0);
    } else if ((stage == 3) || (stage == 4)) {
      // Every size comes from the cell frame in itemImages[12]. The grid is 4·w + 8 wide and 3·h +
      // 6 tall, and is centred 60 px above the screen middle. With w = h = 30 it is 128 wide, so
      // its left edge is halfWidth − 64.
      gfx.fillRect(4944674, GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 - 10 - 2, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 - 10 - 60 - 2, 8 + 4 * itemImages[12].getWidth() + 20 + 4, 6 + 3 * itemImages[12].getHeight() + 80 + 4);
      gfx.fillRect(13886639, GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 - 10, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 - 10 - 60, 8 + 4 * itemImages[12].getWidth() + 20, 6 + 3 * itemImages[12].getHeight() + 80);
      // A strip 40 px high behind the quantity and total lines, drawn across the grid's width
      // below the second row.
      gfx.fillRect(9352822, GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + 2 * (2 + itemImages[12].getHeight()) + 5 - 30, 8 + 4 * itemImages[12].getWidth(), 40);
      // i is the column and j the row, so cell (i, j) shows item j·4 + i. This matches selection %
      // 4 and selection / 4 in the cursor below.
      for (int i = 0; i < 4; i++)
        for (int j = 0; j < 3; j++) {
          gfx.drawImageWithBackground(-1, itemImages[12], GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + i * (2 + itemImages[12].getWidth()), GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + j * (2 + itemImages[12].getHeight()) - 60, 0);
          // The item is centred 15 px into the cell, and its count is right-aligned against 28 px.
          // Both assume a cell of about 30 px.
          gfx.drawImageWithBackground(-1, itemImages[(j * 4 + i)], GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + i * (2 + itemImages[12].getWidth()) + 15 - itemImages[(j * 4 + i)].getWidth() / 2, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + j * (2 + itemImages[12].getHeight()) - 60 + 15 - itemImages[(j * 4 + i)].getHeight() / 2, 0);
          gfx.drawText(16766976, gameData.itemCounts[(j * 4 + i)] + "", GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + i * (2 + itemImages[12].getWidth()) + 28 - gfx.textWidth(new StringBuffer().append(gameData.itemCounts[(j * 4 + i)]).append("").toString()), GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + j * (2 + itemImages[12].getHeight()) - 60 + 28 - gfx.getTextHeight(), 0);
        }

      // A 31×31 outline starting 1 px outside the selected cell. For example, selection 6 is
      // column 2, row 1.
      gfx.drawRect(16711680, GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + selection % 4 * (2 + itemImages[12].getWidth()) - 1, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + selection / 4 * (2 + itemImages[12].getHeight()) - 60 - 1, 31, 31);
      // The unit price shown is selection + 1, the amount updateSellMenu adds per unit sold.
      gfx.drawText(0, "\u6570\u91cf\uff1a" + gameData.itemCounts[selection] + "\uff0c\u5355\u4ef7\uff1a" + (selection + 1), GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + (8 + 4 * itemImages[12].getWidth()) / 2 - gfx.textWidth("\u6570\u91cf\uff1a" + gameData.itemCounts[selection] + "\uff0c\u5355\u4ef7\uff1a" + (selection + 1)) / 2, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + 2 * (2 + itemImages[12].getHeight()) + 5 - 30 + 20 - gfx.getTextHeight() - 2, 0);
      // The total is price × stock. Selection 5 with 3 in stock shows 18.
      gfx.drawText(0, "\u5408\u8ba1\uff1a" + (selection + 1) * gameData.itemCounts[selection], GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 + (8 + 4 * itemImages[12].getWidth()) / 2 - gfx.textWidth("\u5408\u8ba1\uff1a" + (selection + 1) * gameData.itemCounts[selection]) / 2, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 + 2 * (2 + itemImages[12].getHeight()) + 5 - 30 + 20 + 2, 0);
      // Current money, two text heights above the box's bottom edge.
      gfx.drawText(0, "\u91d1\u94b1\uff1a" + gameData.money, GameState.halfWidth, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 - 10 - 60 + 6 + 3 * itemImages[12].getHeight() + 80 - 2 * gfx.getTextHeight(), Graphics.HCENTER | Graphics.TOP);
      // The confirmation popup is 100×50 in the screen middle, with the prompt above centre and
      // both options below it.
      if (stage == 4) { gfx.fillRect(16776960, GameState.halfWidth - 52, GameState.halfHeight - 27, 100 + 4, 50 + 4); gfx.fillRect(16777215, GameState.halfWidth - 50, GameState.halfHeight - 25, 100, 50); gfx.drawText(0, "\u786e\u5b9a\u5356\u51fa\uff1f", GameState.halfWidth, GameState.halfHeight - gfx.getTextHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        if (menuChoice == 0) { gfx.drawText(16711680, "1.\u662f", GameState.halfWidth - gfx.textWidth("1.\u662f") - 5, GameState.halfHeight + 2, 0); gfx.drawText(0, "2.\u5426", GameState.halfWidth + 5, GameState.halfHeight + 2, 0); } else { gfx.drawText(0, "1.\u662f", GameState.halfWidth - gfx.textWidth("1.\u662f") - 5, GameState.halfHeight + 2, 0); gfx.drawText(16711680, "2.\u5426", GameState.halfWidth + 5, GameState.halfHeight + 2, 0); }
      }
      else { gfx.drawText(0, "\u786e\u5b9a", GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 - 10, GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 - 10 - 60 + 6 + 3 * itemImages[12].getHeight() + 80 - gfx.getTextHeight(), 0);
        // Back label at the box's bottom-right corner, opposite the confirm label.
        gfx.drawText(0, "\u8fd4\u56de", GameState.halfWidth - (8 + 4 * itemImages[12].getWidth()) / 2 - 10 + 8 + 4 * itemImages[12].getWidth() + 20 - gfx.textWidth("\u8fd4\u56de"), GameState.halfHeight - (6 + 3 * itemImages[12].getHeight()) / 2 - 10 - 60 + 6 + 3 * itemImages[12].getHeight() + 80 - gfx.getTextHeight(), 0);
      }
    }
  }

  /**
   * The opening dialog with the chief, shown while gameData.introDialog is set. After the last line
   * it sets the same gameData values as exit target 0 in canMoveTo, plus screenState 10.
   */
  private void renderIntroDialog() {
    // Seven lines alternate between two speaker tags. The tag chooses which side the portrait is
    // drawn on.
    String[][] lines = { { "\u6751\u957f", "\u6751\u957f:\u4f60\u9192\u4e86\uff0c\u5f88\u597d\u3002" }, { "\u6751\u957f", "\u6751\u957f:\u90a3\u4e48\u6211\u4eec\u6765\u8bf4\u8bf4\u6b63\u4e8b\uff0c\u4e3a\u4e86\u6551\u4f60\uff0c\u751f\u6d3b\u8d39\u8bef\u5de5\u8d39\u533b\u836f\u8d39\u82b1\u4e86\u5f88\u591a\u54e6\uff0c\u800c\u4e14\u4f60\u628a\u6211\u5bb6\u8001\u5c71\u53c2\u4e5f\u90fd\u5403\u5b8c\u4e86\u3002" }, { "\u5c71\u59c6", "\u5c71\u59c6\uff1a\u6211\u600e\u4e48\u611f\u89c9\u5634\u91cc\u4e00\u80a1\u841d\u535c\u5473\uff1f" }, { "\u6751\u957f", "\u6751\u957f\uff1a\u653e\u5fc3\uff0c\u6211\u5df2\u7ecf\u628a\u4f60\u8eab\u4e0a\u6240\u6709\u503c\u94b1\u4e1c\u4e1c\u5168\u90e8\u5904\u7406\u4e86\uff0c\u73b0\u5728\u4f60\u53ea\u6b20\u62115000\u5757\u3002" }, { "\u5c71\u59c6", "\u5c71\u59c6\uff1a\u6211\u7684\u7b14\u8bb0\u672c\u3001\u5355\u53cd\u76f8\u673a\u3001\u667a\u80fd\u624b\u673a\u3001\u8fd0\u52a8\u624b\u8868..." }, { "\u6751\u957f", "\u6751\u957f\uff1a\u73b0\u5728\u4f60\u53ea\u80fd\u7559\u5728\u6751\u5b50\u91cc\u6253\u5de5\u8fd8\u5e10\u4e86\u3002\u6211\u5f88\u4ec1\u6148\u7ed9\u4f60\u7559\u4e86\u4e00\u8eab\u8863\u670d\uff0c\u8fd8\u6682\u65f6\u8ba9\u4f60\u4f4f\u5728\u6211\u5c71\u4e0a\u7684\u65e7\u623f\u5b50\u91cc\u3002\u90a3\u4e48\u4f60\u73b0\u5728\u53ef\u4ee5\u53bb\u6751\u5b50\u91cc\u627e\u70b9\u4e8b\u505a\u4e86\uff0c\u8bb0\u4f4f\u8981\u65e9\u70b9\u8fd8\u94b1\u54e6\u3002" }, { "\u5c71\u59c6", "\u5c71\u59c6\uff1a\u6211\u597d\u60e8\u554a!!!!" } };
    // After the last line this sets the outside position and screenState 10 on every frame.
    // dialogIndex is not reset here.
    if (dialogIndex >= lines.length) { gameData.mapX = -180; gameData.mapY = -90; gameData.heroX = 90; gameData.heroY = 50; gameData.heroPose = 0; GameState.screenState = 10; return; }
    gfx.drawImageWithBackground(-1, photoImages[0], GameState.halfWidth, GameState.screenHeight - photoImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
    pagerFlags=dialogBox.drawPageOn(GameState.graphics, pagerFlags[1], 0, lines[dialogIndex][1], 7, GameState.screenHeight - photoImages[0].getHeight() + 15, 226, 34, dialogPage);
    if (lines[dialogIndex][0].trim().equals("\u5c71\u59c6"))
    {
      // This speaker's portrait is drawn at the left edge. The other one is right-aligned.
      gfx.drawImageWithBackground(-1, photoImages[1], 0, GameState.screenHeight - photoImages[0].getHeight() - photoImages[1].getHeight(), 0);
    }
    else if (lines[dialogIndex][0].trim().equals("\u6751\u957f")) gfx.drawImageWithBackground(-1, photoImages[2], GameState.screenWidth - photoImages[2].getWidth(), GameState.screenHeight - photoImages[0].getHeight() - photoImages[2].getHeight(), 0);
  }

  /**
   * Draws the NPC image for every scene except 0, placed at map position plus offset so it scrolls
   * with the map.
   */
  private void drawNpc() {
    switch (gameData.building) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5: 
    case 101:
        gfx.drawImageWithBackground(-1, npcImages[0], GameState.buildingMapX + npcOffsetX, GameState.buildingMapY + npcOffsetY, 0); 
     break;
    }
  }

  /**
   * Clears to black first, because a map smaller than the screen or scrolled to an edge leaves
   * gaps. The map is then drawn at its scroll offset.
   */
  private void drawBackground() {
    GameState.graphics.setColor(0); GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    gfx.drawImageWithBackground(-1, homeImage, GameState.buildingMapX, GameState.buildingMapY, 0);
  }

  /**
   * Draws the hero at (buildingHeroX, buildingHeroY) using the frame picked by buildingHeroPose and
   * frameStep.
   */
  private void drawHero()
  {
    // The standing poses 0, 4 and 6 force frameStep to 0, because their frameSequence rows have
    // one element. The walking poses keep the step that moveHero advances.
    switch (GameState.buildingHeroPose) { 
    case 0:
    case 4:
    case 6:
      frameStep = 0;
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX, GameState.buildingHeroY, Graphics.LEFT | Graphics.TOP);
      break;
    case 1:
      // Walking right uses anchor 0 at the plain hero position.
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX, GameState.buildingHeroY, 0);
      break;
    case 2:
      frameStep = 0;
      // Facings 2 and 3 use x + 22 with RIGHT | TOP, where the others use x with anchor 0 or
      // LEFT | TOP.
      // Keep the offset and the anchor together if either changes.
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX + 22, GameState.buildingHeroY, Graphics.RIGHT | Graphics.TOP);
      break;
    case 3:
      // Walking left uses the same x + 22 / RIGHT placement as standing pose 2.
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX + 22, GameState.buildingHeroY, Graphics.RIGHT | Graphics.TOP);
      break;
    case 5:
      // Walking up and walking down (the next case) are drawn like walking right.
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX, GameState.buildingHeroY, 0);
      break;
    case 7:
      gfx.drawImageWithBackground(-1, heroFrames[frameSequence[GameState.buildingHeroPose][frameStep]], GameState.buildingHeroX, GameState.buildingHeroY, 0);
      break;
     
    }
  }

  /**
   * Returns false when the hero's lower half (y + 22 to y + 44), moved by offsetX/offsetY, would
   * overlap the NPC image shifted by transX/transY with the map. Returns true when clear, and
   * always in scene 0, which has no NPC; callers need true to move.
   */
  private boolean isClearOfNpc(int offsetX, int offsetY, int transX, int transY) { if (npcImages != null && (GameState.buildingHeroX + offsetX < GameState.buildingMapX + transX + npcOffsetX + npcImages[0].getWidth()) && (GameState.buildingHeroX + offsetX + 22 > GameState.buildingMapX + transX + npcOffsetX) && (GameState.buildingHeroY + offsetY + 22 < GameState.buildingMapY + transY + npcOffsetY + npcImages[0].getHeight()) && (GameState.buildingHeroY + offsetY + 44 > GameState.buildingMapY + transY + npcOffsetY)) return false;
    // Reached when there is no NPC or any of the four overlap tests fails, that is, when the hero
    // box and the NPC image do not overlap.
    return true;
  }

  /**
   * Returns false when the hero's full 22×44 box touches the NPC image grown by 20 px on every
   * side. For example, with the NPC drawn at x 100 and 30 wide, hero x from 58 to 150 counts as
   * near. It reads npcImages[0] unguarded; scene 0, the only scene without an NPC image, has no
   * handler that calls it.
   */
  private boolean isFarFromNpc() {
    if ((GameState.buildingHeroX <= GameState.buildingMapX + npcOffsetX + npcImages[0].getWidth() + 20) && (GameState.buildingHeroX + 22 >= GameState.buildingMapX + npcOffsetX - 20) && (GameState.buildingHeroY <= GameState.buildingMapY + npcOffsetY + npcImages[0].getHeight() + 20) && (GameState.buildingHeroY + 44 >= GameState.buildingMapY + npcOffsetY - 20)) return false;
    return true;
  }

  /**
   * Moves 8 px per tick in the buildingHeroPose direction, moving either the hero or, near the
   * screen centre, the map. Every step must pass both canMoveTo and isClearOfNpc.
   */
  private void moveHero()
  {
    // Standing poses only reset the animation step. Walking poses also step 8 px, in the order
    // edge pinning, map scroll, then hero move.
    switch (GameState.buildingHeroPose) {
    case 0:
    case 4:
    case 6:
      frameStep = 0;
      break;
    case 1:
      // Advances the walk cycle every second call (see moveFrame). The row has 4 entries, so the
      // modulo wraps 3 back to 0.
      if(moveFrame==1){
      frameStep = ((frameStep + 1) % frameSequence[GameState.buildingHeroPose].length);
      moveFrame=0;
      }else{
          moveFrame++;
      }
      // When 8 more px of scrolling would bring the map's right edge inside the screen, the map is
      // pinned with its right edge on the screen edge and the hero moves instead. Example: a 368
      // px map on a 240 px screen pins at mapX −128.
      if (homeImage.getWidth() + GameState.buildingMapX - 8 <= GameState.screenWidth) {
        GameState.buildingMapX = (GameState.screenWidth - homeImage.getWidth());
        if ((GameState.buildingHeroX + 8 + 22 < GameState.screenWidth) && (canMoveTo(8, 0, 0, 0)) && (isClearOfNpc(8, 0, 0, 0))) GameState.buildingHeroX += 8;
      } else if ((GameState.buildingHeroX + 11 >= GameState.halfWidth) && (canMoveTo(0, 0, -8, 0)) && (isClearOfNpc(0, 0, -8, 0))) {
        GameState.buildingMapX -= 8;
      } else if ((canMoveTo(8, 0, 0, 0)) && (isClearOfNpc(8, 0, 0, 0))) GameState.buildingHeroX += 8;
      break;
    case 2:
      frameStep = 0;
      break;
    case 3:
        if(moveFrame==1){
      frameStep = ((frameStep + 1) % frameSequence[GameState.buildingHeroPose].length);
      moveFrame=0;
        }else{
          moveFrame++;
      }
      // Mirror of the right-hand case: the map is pinned at 0 and the hero then walks, stopping
      // while x − 8 would not stay above 0.
      if (GameState.buildingMapX + 8 >= 0) {
        GameState.buildingMapX = 0;
        if ((GameState.buildingHeroX - 8 > 0) && (canMoveTo(-8, 0, 0, 0)) && (isClearOfNpc(-8, 0, 0, 0))) GameState.buildingHeroX -= 8;
      } else if ((GameState.buildingHeroX - 11 <= GameState.halfWidth) && (canMoveTo(0, 0, 8, 0)) && (isClearOfNpc(0, 0, 8, 0))) {
        GameState.buildingMapX += 8;
      } else if ((canMoveTo(-8, 0, 0, 0)) && (isClearOfNpc(-8, 0, 0, 0))) GameState.buildingHeroX -= 8;
      break;
    case 5:
        if(moveFrame==1){
      frameStep = ((frameStep + 1) % frameSequence[GameState.buildingHeroPose].length);
      moveFrame=0;
        }else{
          moveFrame++;
      }
      // Outside scene 2, vertical movement never scrolls. The hero moves while staying below the
      // top of the map image.
      if (gameData.building != 2) {
        if ((GameState.buildingHeroY - 8 > GameState.buildingMapY) && (canMoveTo(0, -8, 0, 0)) && (isClearOfNpc(0, -8, 0, 0))) GameState.buildingHeroY -= 8;
      } else if (GameState.buildingMapY + 8 >= 0) {
        GameState.buildingMapY = 0;
        if ((GameState.buildingHeroY - 8 > 0) && (canMoveTo(0, -8, 0, 0)) && (isClearOfNpc(0, -8, 0, 0))) GameState.buildingHeroY -= 8;
      } else if ((GameState.buildingHeroY + 22 <= GameState.halfHeight) && (canMoveTo(0, 0, 0, 8)) && (isClearOfNpc(0, 0, 0, 8))) {
        GameState.buildingMapY += 8;
      } else if ((canMoveTo(0, -8, 0, 0)) && (isClearOfNpc(0, -8, 0, 0))) GameState.buildingHeroY -= 8;
      break;
    case 7:
        if(moveFrame==1){
      frameStep = ((frameStep + 1) % frameSequence[GameState.buildingHeroPose].length);
      moveFrame=0;
        }else{
          moveFrame++;
      }
      if (gameData.building != 2) {
        // Outside scene 2, walking down stops when the hero's feet (y + 44) would reach the bottom
        // of the map image.
        if ((GameState.buildingHeroY + 8 + 44 < GameState.buildingMapY + homeImage.getHeight()) && (canMoveTo(0, 8, 0, 0)) && (isClearOfNpc(0, 8, 0, 0))) GameState.buildingHeroY += 8;
      } else if (homeImage.getHeight() + GameState.buildingMapY - 8 <= GameState.screenHeight) {
        // Scene 2 pins the map bottom to the screen bottom, then moves the hero until its feet
        // would reach screenHeight.
        GameState.buildingMapY = (GameState.screenHeight - homeImage.getHeight());
        if ((GameState.buildingHeroY + 8 + 44 < GameState.screenHeight) && (canMoveTo(0, 8, 0, 0)) && (isClearOfNpc(0, 8, 0, 0))) GameState.buildingHeroY += 8;
      } else if ((GameState.buildingHeroY + 22 >= GameState.halfHeight) && (canMoveTo(0, 0, 0, -8)) && (isClearOfNpc(0, 0, 0, -8))) {
        // Otherwise the map scrolls up while the hero's middle is at or below halfHeight, falling
        // back to moving the hero.
        GameState.buildingMapY -= 8;
      } else if ((canMoveTo(0, 8, 0, 0)) && (isClearOfNpc(0, 8, 0, 0))) GameState.buildingHeroY += 8;
    }
  }

  // Any touched box blocks movement; exit boxes also switch to their target scene.
  private boolean canMoveTo(int offsetX, int offsetY, int transX, int transY){
    // Boxes are in map coordinates and are shifted by buildingMapX/Y plus the pending scroll
    // transX/transY. The hero is tested with an inset box: x + 4 to x + 18 and y + 26 to y + 40,
    // the lower half less 4 px. All comparisons are strict, so touching edges do not collide.
    for (int k = 0; k < collisionBoxes.length; k++) {
      if ((GameState.buildingHeroX + offsetX + 4 < collisionBoxes[k][0] + collisionBoxes[k][2] + transX + GameState.buildingMapX) && (GameState.buildingHeroX + offsetX + 22 - 4 > collisionBoxes[k][0] + transX + GameState.buildingMapX) && (GameState.buildingHeroY + offsetY + 22 + 4 < collisionBoxes[k][1] + collisionBoxes[k][3] + transY + GameState.buildingMapY) && (GameState.buildingHeroY + offsetY + 44 - 4 > collisionBoxes[k][1] + transY + GameState.buildingMapY)) {
        // The first overlapping box in list order decides the result, and later boxes are not
        // checked.
        switch (collisionBoxes[k][4])
        {
        
        // An exit target sets the next scene's values on gameData and screenState 10, and still
        // blocks the step, so the hero never moves into the exit box.
        case 0: gameData.mapX = -180; gameData.mapY = -90; gameData.heroX = 90; gameData.heroY = 50; gameData.heroPose = 0; GameState.screenState = 10; return false;
         // Target 1 places the hero standing, in pose 0, at outside position (114, 130) with the
         // outside map at (−92, −350).
         case 1: gameData.heroPose = 0; gameData.heroX = 114; gameData.heroY = 130; gameData.mapX = -92; gameData.mapY = -350; GameState.screenState = 10; return false;
        
        
        
        case 2:
          gameData.heroPose = 6; gameData.heroX = 170; gameData.heroY = 138; gameData.mapX = -746; gameData.mapY = -270; GameState.screenState = 10; return false;
        case 3: gameData.heroPose = 6; gameData.heroX = 114; gameData.heroY = 138; gameData.mapX = -492; gameData.mapY = -510; GameState.screenState = 10; return false;
        case 4: gameData.heroPose = 6; gameData.heroX = 114; gameData.heroY = 138; gameData.mapX = -700; gameData.mapY = -478; GameState.screenState = 10; return false;
        case 5: gameData.heroPose = 6; gameData.heroX = 114; gameData.heroY = 138; gameData.mapX = -492; gameData.mapY = -238; GameState.screenState = 10; return false;
        // Target 101 places the hero standing, pose 6, at (26, 138) with the outside map at (0,
        // −374).
        case 101: gameData.heroPose = 6; gameData.heroX = 26; gameData.heroY = 138; gameData.mapX = 0; gameData.mapY = -374; GameState.screenState = 10; return false;
        }
        // A wall (−1), or any target without a case, only blocks the step.
        return false;
      }
    }
    // No box overlaps, so the step is allowed, as far as the boxes are concerned.
    return true;
  }
   
}
