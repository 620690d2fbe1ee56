/*
 * Runs a sliding-block puzzle on a full-screen Nokia canvas, with the int field state choosing
 * which screen is shown. keyPressed changes that state or moves pieces, and paint draws whatever
 * screen the state names. A thread started at the end of the constructor repaints every 50 ms,
 * holds the logo for two seconds, and declares a win when pieces[0] reaches column 1, row 3. Level
 * layouts are parsed from resource text files into levelLayouts and levelNames, and resetLevel
 * places the ten pieces on a 5x4 grid of piece indices that findPieceToward reads. A one-byte
 * record store keeps the purchase flag, which limits the level groups and layouts the player can
 * reach, and undo keeps up to 30 snapshots of the pieces and the grid.
 */
package garvotia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
  String title = "";
  String appName = "garvotia"; // 资源目录名和存档名
  String resourcePath = "/" + appName + "/"; // jar包中资源路径
  MyMIDlet midlet;
  // 当前界面
  int state;
  final int stateLogo = 0;
  final int stateStart = 1;
  final int stateMainMenu = 2;
  final int stateOptions = 4;
  final int stateHelp = 5;
  final int stateCredits = 6;
  final int stateLevelSelect = 7;
  final int stateLevelConfirm = 8;
  final int statePlaying = 9;
  final int stateWin = 10;
  final int statePurchaseHelp = 11;
  final int stateSending = 12;
  final int statePurchaseResult = 13;
  /**
   * Position in the menu array being shown, not a sprite row. keyPressed acts on this position: 0
   * start, 1 help, 2 credits, 3 exit, 4 purchase. Position 4 exists only in the trial menu.
   */
  int mainMenuIndex;
  int optionsMenuIndex;
  /**
   * Each value is a row index into menu.png, and drawSprite cuts 12-pixel-high strips from that
   * image. For example, item 4 is cut from y = 48. The trial arrays add row 7 as the fifth entry,
   * which keyPressed maps to the purchase help screen.
   */
  int[] mainMenuItemsFull = { 0, 1, 2, 4 }; // 开始游戏,帮助,游戏制作,退出
  int[] mainMenuItemsTrial = { 0, 1, 2, 4, 7 }; // 开始游戏,帮助,游戏制作,退出,购买本游戏
  int[] optionsItemsFull = { 5, 1, 6, 2, 4 }; // 返回游戏,帮助,选择布局,游戏制作,退出
  int[] optionsItemsTrial = { 5, 1, 6, 2, 4, 7 }; // 返回游戏,帮助,选择布局,游戏制作,退出,购买本游戏
  /**
   * Chooses one of the five levelCodes groups. lastSelectedLevel is set by startLevel so that the
   * level-select screen reopens on the last group that was played.
   */
  int levelSelectIndex;
  int lastSelectedLevel;
  /**
   * Indexes both levelLayouts and levelNames. levelCount is its exclusive upper bound: all loaded
   * layouts when purchased, otherwise 3.
   */
  int levelIndex;
  int levelCount;
  boolean purchased; // 是否购买
  /**
   * Decides whether the back keys on help, credits, level select and purchase screens return to
   * the options menu or to the main menu. startLevel sets it and the win screen clears it.
   */
  boolean inGame;
  boolean purchaseSucceeded;
  // 翻页
  int textX;
  int textY;
  int textWidth;
  int textAreaHeight;
  int linesPerPage = 0;
  int charsPerLine = 0;
  int lineGap = 4;
  int helpPageCount = 0;
  int helpPage = 0;
  String[] helpTexts = { "在游戏中拉登被布什、切尼、赖斯、拉姆斯菲尔德、布莱尔和四个特种兵包围，您要移动各个棋子，帮助拉登从初始位置移到棋盘最下方中部，从出口逃走。",
      "游戏共108种布局，根据五个占据两个格子的棋子的水平垂直情况分为五种类型，分别是：", "一横四竖 20局", "两横三竖 25局", "三横两竖 30局", "四横一竖 25局", "五横 8局", " ",
      "确认键/5 显示红框或蓝框，红框时移动棋子，蓝框时移动焦点", "方向键上/2 向上移", "方向键左/4 向左移", "方向键右/6 向右移", "方向键下/8 向下移",
      "1、3显示同类型布局中的上一局或下一局", "* 回退一步，屏幕左上角显示当前可以回退的步数，最多可以退30步", " ", "[注意]：",
      "1.如果需要通过短信付费，在类型选择菜单中后4种显示为红色，表明付费前只能玩第一种类型的3局,付费后显示为黄色，表明可以玩全部类型的108局",
      "2.在高度为128像素的小屏幕手机中7、9可以上下滚动屏幕" };
  Vector helpLines = new Vector();
  int purchaseHelpPageCount = 0;
  int purchasePage = 0;
  /**
   * readGameInfo appends the price sentence to entry 0. The constructor runs readGameInfo before
   * initText, so the wrapped purchaseLines include that sentence.
   */
  String[] purchaseTexts = { "1.",
      "2.每个游戏都有一些使用功能权限上的限制，如互联网访问权限、发送接收短信权限、自动启动权限等。索爱手机在<更多--权限>菜单中，诺基亚手机在<程序管理--选项--设置>中；",
      "3.有的手机发送短信前可能会提示是否允许应用程序发送接收短信，请选择‘是’。在索爱的手机中，如果选择‘否’会关闭本游戏发送短信的权限，再次尝试发送购买短信时无法出现提示信息。此时请退出游戏，在<更多--权限--信息功能>菜单项中选择‘每次询问’；",
      "4.其它手机也可能会出现类似情况，请您自行设置；", "5.如果无法打开游戏发送短信的权限，也可以将游戏删除后重新安装；", "6.成功付费后如果删除再安装则需要重新购买；", };
  Vector purchaseLines = new Vector();
  /**
   * running ends the run loop and stops menus being drawn after exit is chosen. shown follows
   * hideNotify/showNotify and pauses repainting while the canvas is hidden.
   */
  boolean running = true;
  boolean shown = true;
  // 坐标、屏幕和图形
  int screenWidth, screenHeight;
  int maxWidth, maxHeight;
  int boardX, boardY; // 棋盘初始坐标
  int leftMargin, rightEdge, topMargin, bottomEdge, contentWidth, contentHeight;
  /**
   * drawImageArea stores the caller's clip rectangle here so it can restore it after drawing
   * through a temporary clip.
   */
  int savedClipX, savedClipY, savedClipWidth, savedClipHeight;
  final int margin = 20;
  // 文字
  Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Measured from one CJK glyph. drawTextLine uses it as a fixed advance for every character, and
   * the wrapping code uses it to count characters per line.
   */
  int charWidth = font.stringWidth("键");
  int lineHeight = font.getHeight();
  int digitWidth = font.stringWidth("0");
  int lineHeightSaved = lineHeight;
  // 滚动
  int scrollCol;
  int maxScrollCol;
  int scrollStepX;
  int scrollColOffset;
  int scrollRow;
  int maxScrollRow;
  int scrollStepY;
  int scrollRowOffset;
  int scrollRowReset;
  int scrollColReset;
  // 键码定义
  int keyFire = -5, keySoftLeft = -6, keySoftRight = -7, keyUp = -1,
      keyDown = -2, keyLeft = -3, keyRight = -4,
      key0 = KEY_NUM0, key1 = KEY_NUM1, key2 = KEY_NUM2, key3 = KEY_NUM3,
      key4 = KEY_NUM4, key5 = KEY_NUM5, key6 = KEY_NUM6, key7 = KEY_NUM7,
      key8 = KEY_NUM8, key9 = KEY_NUM9, keyStar = KEY_STAR,
      keyHash = KEY_POUND;
  /**
   * scrollUpHeld and scrollDownHeld drive updateScroll. scrollKeyHeld makes a second 7/9 press
   * ignored until keyReleased clears every flag.
   */
  boolean scrollKeyHeld;
  boolean scrollLocked;
  boolean scrollPending;
  boolean scrollUpHeld;
  boolean scrollDownHeld;
  boolean reservedFlag1, reservedFlag2, reservedFlag3, reservedFlag4,
      reservedFlag5, reservedFlag6, reservedFlag7, reservedFlag8,
      reservedFlag9, reservedFlag10, reservedFlag11;
  // 图形
  Image logoImage;
  Image startImage;
  Image menuImage;
  Image lArrowImage;
  Image rArrowImage;
  Image boardImage;
  Image frameRedImage;
  Image frameBlueImage;
  Image numberImage;
  Image chessImage;
  // 棋盘
  Piece[] pieces = new Piece[10];
  /**
   * Indexed grid[row][col]: 5 rows by 4 columns. -1 marks an empty cell, and any other value is an
   * index into pieces.
   */
  byte[][] grid = {
      { -1, -1, -1, -1 },
      { -1, -1, -1, -1 },
      { -1, -1, -1, -1 },
      { -1, -1, -1, -1 },
      { -1, -1, -1, -1 } };
  Piece selectedPiece;
  // 文件读取
  DataInputStream dataStream;
  InputStream inputStream;
  int byteCount;
  int lineLength;
  byte[] lineBuffer = new byte[500]; // 定义要读取到的缓冲区
  /**
   * Group file names. levelSelectIndex 2, for example, makes loadLevels open resourcePath +
   * "3_2.txt".
   */
  String[] levelCodes = { "1_4", "2_3", "3_2", "4_1", "5_0" };
  /**
   * Each element is a byte[10][4] whose rows hold piece id, row, column and an orientation code (0
   * '*', 1 'H', 2 'V'). levelNames holds the matching bracketed names at the same index.
   */
  Vector levelLayouts = new Vector();
  Vector levelNames = new Vector();
  String levelName = "";
  int maxHistory = 30;
  Vector pieceStateHistory = new Vector(maxHistory);
  Vector gridStateHistory = new Vector(maxHistory);
  /**
   * Toggled by fire/5 while playing. When true, direction keys move selectedPiece; when false,
   * they move the focus to a neighbouring piece.
   */
  boolean continuousMove = false;
  // gameInfo.txt中数据
  String logoFile = "";
  String sponsorName = "";
  String sponsorWeb = "";
  String platform = "";
  /**
   * Filled by readGameInfo when it reaches the '$' line, not from the file contents.
   */
  int priceYuan;
  boolean registered;
  String serviceCode = "";
  String productCode = "";
  // 存档文件
  RecordStore recordStore;
  /**
   * The store holds one record of one byte, read and written as record id 1. The value 1 means
   * purchased.
   */
  byte[] saveData = new byte[1]; // 二进制数据，第0个字节表示是否付费
  static final int stateInitial = 0;

  /**
   * Opens the store named appName, creating it if needed. An empty store gets its first record
   * from saveData, which is still 0 here, so record 1 exists for the later getRecord/setRecord
   * calls. Failures are only printed.
   */
  public void openSaveStore() {
    try {
      recordStore = RecordStore.openRecordStore(appName, true);
      if (recordStore.getNumRecords() == 0) {
        createSaveRecord();
      } else {
        readSaveRecord();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void createSaveRecord() {
    try {
      recordStore.addRecord(saveData, 0, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces saveData with the stored array. Only the byte value 1 sets purchased; any other value
   * leaves it false.
   */
  public void readSaveRecord() {
    try {
      saveData = recordStore.getRecord(1);
      purchased = (saveData[0] == 1) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When t is 0, saveData is first refreshed from purchased; any other t writes saveData
   * unchanged. Both callers pass 0.
   */
  public void writeSaveRecord(int t) {
    try {
      if (t == 0) {
        saveData[0] = (byte) (purchased ? 1 : 0);
      }
      recordStore.setRecord(1, saveData, 0, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The order of steps matters. initScroll needs maxWidth, maxHeight and the adjusted
   * screenHeight. readGameInfo must run before initText, which wraps purchaseTexts, and before
   * loadImages("start"), which reads logoFile. The thread starts last, once state has been set.
   */
  public GameCanvas(MyMIDlet midlet) {
    this.midlet = midlet;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // 手机适配
    if (screenHeight == 144) {
      screenHeight = 208;
    } else if (screenHeight == 96 || screenHeight == 102 || screenHeight == 131
        || screenHeight == 182 || screenHeight == 266 || screenHeight == 269) {
      keyUp = -1;
      keyDown = -6;
      keyLeft = -2;
      keyRight = -5;
      keyFire = -20;
      keySoftLeft = -21;
      keySoftRight = -22;
      if (screenHeight == 96) {
        screenHeight = 116;
      } else if (screenHeight == 102) {
        screenHeight = 118;
      } else if (screenHeight == 131) {
        screenHeight = 149;
      } else if (screenHeight == 182) {
        screenHeight = 204;
      } else if (screenHeight == 266) {
        screenHeight = 300;
      } else if (screenHeight == 269) {
        screenHeight = 299;
      }
    }
    // 棋盘初始坐标
    if (screenWidth == 240) {
      boardX = 32;
      boardY = 53;
    } else {
      if (screenHeight == 204) {
        boardX = 0;
        boardY = -5;
      } else if (screenHeight == 208) {
        boardX = 0;
        boardY = -3;
      } else if (screenHeight == 220) {
        boardX = 0;
        boardY = 3;
      }
    }
    // 上下左右边界
    leftMargin = 0;
    rightEdge = screenWidth;
    contentWidth = rightEdge - leftMargin;
    topMargin = 0;
    bottomEdge = screenHeight;
    contentHeight = bottomEdge - topMargin;
    // 滚动参数
    maxWidth = screenWidth;
    // The scroll range comes from this value. A screenHeight of 116 gives maxScrollRow (160-116)/5
    // = 8, and 208 gives (220-208)/5 = 2.
    maxHeight = screenHeight <= 160 ? 160 : 220;
    scrollStepX = 5;
    scrollStepY = 5;
    initScroll();
    openSaveStore();
    readGameInfo();
    // Reading the record again picks up the byte that openSaveStore just added when the store was
    // new.
    readSaveRecord();
    // When gameInfo processing leaves registered false, the game is treated as free: purchased is
    // forced true and saved.
    if (!registered && !purchased) { // 免费版
      purchased = true;
      writeSaveRecord(0);
    }
    initText();
    loadImages("start");
    // A configured logo file name puts the logo screen first. run then shows the start screen
    // after two seconds.
    if (!logoFile.equals("")) {
      showLogo();
    } else {
      showStart();
    }
    new Thread(this).start(); // 开始线程
  }

  public void showLogo() {
    state = stateLogo;
  }

  public void showStart() {
    state = stateStart;
  }

  public void showMainMenu(boolean reset) {
    state = stateMainMenu;
    if (reset) {
      mainMenuIndex = 0;
    }
  }

  public void showOptions(boolean reset) {
    state = stateOptions;
    if (reset) {
      optionsMenuIndex = 0;
    }
  }

  public void showHelp() {
    state = stateHelp;
    helpPage = 0;
  }

  public void showCredits() {
    state = stateCredits;
  }

  public void showLevelSelect() {
    state = stateLevelSelect;
    levelSelectIndex = lastSelectedLevel;
  }

  /**
   * With reset, the group file is reloaded and the layout index goes back to 0. levelCount is the
   * number of loaded layouts when purchased, otherwise a fixed 3.
   */
  public void showLevelConfirm(boolean reset) {
    state = stateLevelConfirm;
    if (reset) {
      levelIndex = 0;
      loadLevels(levelCodes[levelSelectIndex]);
      if (purchased) {
        levelCount = levelLayouts.size();
      } else {
        levelCount = 3;
      }
    }
  }

  /**
   * Records the group for the next visit to level select. resetLevel also discards the undo
   * history.
   */
  public void startLevel() {
    state = statePlaying;
    inGame = true;
    lastSelectedLevel = levelSelectIndex;
    resetLevel();
  }

  public void showWin() {
    state = stateWin;
  }

  public void showPurchaseHelp() {
    state = statePurchaseHelp;
    purchasePage = 0;
  }

  public void showSending() {
    state = stateSending;
  }

  /**
   * Only a success changes and saves the purchase flag. A failure leaves the stored byte as it
   * was.
   */
  public void showPurchaseResult(boolean purchaseSucceeded) {
    state = statePurchaseResult;
    this.purchaseSucceeded = purchaseSucceeded;
    if (purchaseSucceeded) {
      purchased = true;
      writeSaveRecord(0);
    }
  }

  // 加载图像资源
  public void loadImages(String res) {
    try {
      if (res.equals("start")) {
        if (!logoFile.equals("")) {
          logoImage = Image.createImage(resourcePath + logoFile + ".png");
        }
        startImage = Image.createImage(resourcePath + "start.png");
      } else if (res.equals("play")) {
        frameRedImage = Image.createImage(resourcePath + "frame_red.png");
        frameBlueImage = Image.createImage(resourcePath + "frame_blue.png");
        numberImage = Image.createImage(resourcePath + "number.png");
        menuImage = Image.createImage(resourcePath + "menu.png");
        lArrowImage = Image.createImage(resourcePath + "lArrow.png");
        rArrowImage = Image.createImage(resourcePath + "rArrow.png");
        if (screenWidth == 128) {
          chessImage = Image.createImage(resourcePath + "chess_128.png");
          boardImage = Image.createImage(resourcePath + "board_128.png");
        } else {
          chessImage = Image.createImage(resourcePath + "chess.png");
          boardImage = Image.createImage(resourcePath + "board.png");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void unloadImages(String res) {
    if (res.equals("start")) {
      startImage = null;
      logoImage = null;
    } else if (res.equals("play")) {
      numberImage = null;
      frameBlueImage = null;
      frameRedImage = null;
      boardImage = null;
      rArrowImage = null;
      lArrowImage = null;
      menuImage = null;
    }
  }

  /**
   * After the header, a "[name]" line sets the category, and later non-empty lines are stored as
   * spLogo, spName or spWeb values. Blank lines are skipped and other categories are ignored. The
   * '$' line closes the stream and fills the purchase fields with fixed values. Because platform
   * is assigned just before the test, productCode takes the second branch.
   */
  public void readGameInfo() {
    String category = "";
    inputStream = this.getClass().getResourceAsStream(
        resourcePath + "gameInfo.txt");
    dataStream = new DataInputStream(inputStream);
    skipHeader();
    try {
      while (true) {
        readLine();
        if (byteCount == 0) { // 读到空行
          continue;
        }
        if (lineBuffer[0] == '$') { // 读完gameInfo.txt就结束
          dataStream.close();
          platform = "nokia_old40";
          priceYuan = 4;
          // With priceYuan 4, the sentence states the price and the message count as 4 in all
          // three places.
          purchaseTexts[0] += "本游戏资费" + priceYuan + "元，终身畅玩，点击购买会发送"
              + priceYuan + "条购买短信至服务器，" + priceYuan + "条短信需一次发出，不能中断;";
          registered = true;
          serviceCode = "900000";
          if (platform.equals("se_nokia60")) {
            productCode = "PRODUCT_CODE_SE60";
          } else if (platform.equals("nokia_old40")) {
            productCode = "PRODUCT_CODE_S40";
          }
          return;
        }
        if (lineBuffer[0] == '[') { // 种类作标记
          int p1 = indexOfChar('[', 0);
          int p2 = indexOfChar(']', 0);
          // With '[' at p1 = 0, the length p2-1 covers the bytes between the brackets. For
          // "[spName]", p2 is 7, giving 6 bytes: "spName".
          category = new String(lineBuffer, 1, p2 - 1 - p1, "UTF-8");
        } else {
          String data = new String(lineBuffer, 0, lineLength, "UTF-8");
          if (category.equals("spLogo")) { // logo文件名
            logoFile = data;
          } else if (category.equals("spName")) { // 运营商名
            sponsorName = data;
          } else if (category.equals("spWeb")) {
            sponsorWeb = data;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A group file holds a header ending in '#', then for each layout a "[name]" line, ten
   * fixed-column piece lines and a blank line, and finally a '$' line. A layout is added to
   * levelLayouts only when its blank line is read, so the last layout needs a blank line before
   * '$'.
   */
  public void loadLevels(String s) {
    inputStream = this.getClass().getResourceAsStream(
        resourcePath + s + ".txt");
    dataStream = new DataInputStream(inputStream);
    levelLayouts.removeAllElements();
    levelNames.removeAllElements();
    // Old layouts are dropped before the new file is parsed, so the collector can reclaim them
    // first.
    System.gc();
    int iLine = 0;
    byte[][] layout = null;
    skipHeader();
    try {
      while (true) {
        readLine();
        // Adds the array built since the last name line. Each "[name]" starts a new byte[10][4],
        // so layouts never share storage.
        if (byteCount == 0) { // 读到空行，表示一局结束
          levelLayouts.addElement(layout);
          continue;
        } else if (lineBuffer[0] == '$') { // 读完所有级要结束
          dataStream.close();
          return;
        } else if (lineBuffer[0] == '[') { // 局名作标记
          String line = new String(lineBuffer, 0, lineLength);
          int p1 = indexOfChar('[', 0);
          int p2 = indexOfChar(']', 0);
          levelNames.addElement(line.substring(p1 + 1, p2));
          iLine = 0;
          layout = new byte[10][4];
        } else {
          String data = new String(lineBuffer, 0, lineLength);
          // Fields sit at fixed byte positions: a one-digit id at 0, row at 3, column at 6 and the
          // orientation letter at 9. For example, "3  2  1  V" gives id 3, row 2, column 1 and
          // code 2.
          layout[iLine][0] = (byte) parseDigits(0, 0); // 棋子id
          layout[iLine][1] = (byte) parseDigits(3, 3); // 第几排
          layout[iLine][2] = (byte) parseDigits(6, 6); // 第几列
          char c = data.charAt(9); // 棋子横竖方向的
          if (c == '*') {
            layout[iLine][3] = 0;
          } else if (c == 'H') {
            layout[iLine][3] = 1;
          } else if (c == 'V') {
            layout[iLine][3] = 2;
          }
          iLine++;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 查找c在buff中第start个位置后的索引
  public int indexOfChar(char c, int start) {
    for (int i = start; i < 500; i++) {
      if (lineBuffer[i] == c) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Reads the inclusive byte range i..j as a decimal number, with an optional leading '-'. For
   * "-12" at 0..2, digit 1 is scaled by 10^(2-1) = 10 and digit 2 by 10^0, giving 12, which is
   * then negated to -12.
   */
  public int parseDigits(int i, int j) {
    int n = 0;
    if (lineBuffer[i] == '-') { // 第一个字符是-
      for (int k = i + 1; k <= j; k++) {
        n += scaleByPow10(lineBuffer[k] - '0', j - k);
      }
      n = -n;
    } else { // 第一个字符是数字
      for (int k = i; k <= j; k++) {
        n += scaleByPow10(lineBuffer[k] - '0', j - k);
      }
    }
    return n;
  }

  /**
   * Multiplies n by 10 i times. For example, (7, 2) gives 700, and i = 0 returns n unchanged.
   */
  public int scaleByPow10(int n, int i) {
    int k = n;
    for (int j = 0; j < i; j++) {
      k *= 10;
    }
    return k;
  }

  /**
   * Discards everything up to and including the first '#', then two more bytes, which are taken to
   * be the CR LF ending that header line.
   */
  public void skipHeader() {
    try {
      while ((char) dataStream.read() != '#')
        ; // 读到#，跳过\r\n
      dataStream.read();
      dataStream.read();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills lineBuffer until CR, and consumes the byte after it as LF. A '$' also ends the line but
   * is kept in the buffer, so callers see lineBuffer[0] == '$' on the end marker. byteCount 0
   * means a blank line. A lone LF is not treated as a line end.
   */
  public void readLine() {
    try {
      byteCount = 0;
      for (int i = 0; i < 500; i++) { // 缓冲区清零
        lineBuffer[i] = 0;
      }
      while (true) {
        int k = dataStream.read();
        if ((char) k == '$') { // => $ 结束符\0
          lineBuffer[byteCount] = (byte) k;
          byteCount++;
          break;
        } else if ((char) k == '\r') { // => \r\n 结束符\0
          dataStream.read();
          break;
        }
        lineBuffer[byteCount] = (byte) k;
        byteCount++;
      }
      lineLength = byteCount;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores a fresh copy of each piece's column, row and selected flag, plus a fresh copy of the
   * grid. Later moves therefore cannot alter a snapshot already in the Vectors.
   */
  public void saveState() {
    byte[][] source = new byte[10][3];
    for (int i = 0; i < 10; i++) {
      source[i][0] = pieces[i].col;
      source[i][1] = pieces[i].row;
      if (selectedPiece == pieces[i]) {
        source[i][2] = 1;
      } else {
        source[i][2] = 0;
      }
    }
    pieceStateHistory.addElement(source);
    source = new byte[5][4];
    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < 4; j++) {
        source[i][j] = grid[i][j];
      }
    }
    gridStateHistory.addElement(source);
  }

  /**
   * Keeps both Vectors at or under maxHistory entries. When 30 are already held, the oldest, at
   * index 0, is dropped before the new one is added.
   */
  public void pushHistory() {
    if (pieceStateHistory.size() < maxHistory) {
      saveState();
    } else {
      pieceStateHistory.removeElementAt(0);
      gridStateHistory.removeElementAt(0);
      saveState();
    }
  }

  /**
   * Restores the newest snapshot and then removes it. The size shown by paint drops by one with
   * each undo. An empty history does nothing.
   */
  public void popHistory() {
    int size = pieceStateHistory.size();
    if (size > 0) {
      byte[][] source = (byte[][]) pieceStateHistory
          .elementAt(size - 1);
      int rows = source.length;
      for (int i = 0; i < rows; i++) {
        pieces[i].col = source[i][0];
        pieces[i].row = source[i][1];
        // The selection is restored only from a snapshot row whose flag is 1. Every snapshot has
        // exactly one such row, because saveState compares each piece with selectedPiece.
        if (source[i][2] == 1) {
          selectedPiece = pieces[i];
        }
      }
      source = (byte[][]) gridStateHistory.elementAt(size - 1);
      for (int i = 0; i < 5; i++) {
        for (int j = 0; j < 4; j++) {
          grid[i][j] = source[i][j];
        }
      }
      pieceStateHistory.removeElementAt(size - 1);
      gridStateHistory.removeElementAt(size - 1);
    }
  }

  // 初始化棋子
  public void initPieces() {
    if (screenWidth == 128) {
      pieces[0] = new Piece(this, Piece.BIG_SQUARE, 60, 0, 60, 60, 60, 0, 60, 60);
      pieces[1] = new Piece(this, Piece.DOMINO_1, 30, 63, 24, 25, 30, 60, 24, 30);
      pieces[2] = new Piece(this, Piece.DOMINO_2, 55, 62, 24, 25, 55, 60, 24, 30);
      pieces[3] = new Piece(this, Piece.DOMINO_3, 80, 63, 24, 25, 80, 60, 24, 30);
      pieces[4] = new Piece(this, Piece.DOMINO_4, 105, 63, 24, 25, 105, 60, 24, 30);
      pieces[5] = new Piece(this, Piece.DOMINO_5, 120, 3, 24, 25, 120, 0, 24, 30);
      pieces[6] = new Piece(this, Piece.SINGLE_1, 30, 30, 30, 30, 30, 30, 30, 30);
      pieces[7] = new Piece(this, Piece.SINGLE_2, 30, 30, 30, 30, 30, 30, 30, 30);
      pieces[8] = new Piece(this, Piece.SINGLE_3, 30, 30, 30, 30, 30, 30, 30, 30);
      pieces[9] = new Piece(this, Piece.SINGLE_4, 30, 30, 30, 30, 30, 30, 30, 30);
    } else {
      pieces[0] = new Piece(this, Piece.BIG_SQUARE, 76, 0, 76, 76, 76, 0, 76, 76);
      pieces[1] = new Piece(this, Piece.DOMINO_1, 40, 81, 28, 30, 40, 77, 28, 35);
      pieces[2] = new Piece(this, Piece.DOMINO_2, 70, 79, 28, 30, 70, 77, 28, 35);
      pieces[3] = new Piece(this, Piece.DOMINO_3, 100, 80, 28, 30, 100, 77, 28, 35);
      pieces[4] = new Piece(this, Piece.DOMINO_4, 130, 80, 28, 30, 130, 77, 28, 35);
      pieces[5] = new Piece(this, Piece.DOMINO_5, 152, 5, 28, 30, 152, 0, 28, 35);
      pieces[6] = new Piece(this, Piece.SINGLE_1, 38, 38, 38, 38, 38, 38, 38, 38);
      pieces[7] = new Piece(this, Piece.SINGLE_2, 38, 38, 38, 38, 38, 38, 38, 38);
      pieces[8] = new Piece(this, Piece.SINGLE_3, 38, 38, 38, 38, 38, 38, 38, 38);
      pieces[9] = new Piece(this, Piece.SINGLE_4, 38, 38, 38, 38, 38, 38, 38, 38);
    }
  }

  // 初始化游戏局面
  public void resetLevel() {
    // 清空网格
    for (int x = 0; x <= 3; x++) {
      for (int y = 0; y <= 4; y++) {
        grid[y][x] = -1;
      }
    }
    // Clearing history keeps undo from restoring a position from a different layout.
    pieceStateHistory.removeAllElements();
    gridStateHistory.removeAllElements();

    char orientation = '*';
    byte[][] layout = (byte[][]) levelLayouts.elementAt(levelIndex);
    for (int i = 0; i < 10; i++) {
      if (layout[i][3] == 0) {
        orientation = '*';
      } else if (layout[i][3] == 1) {
        orientation = 'H';
      } else if (layout[i][3] == 2) {
        orientation = 'V';
      }
      // The layout's id column is not used here: row i of the layout goes to pieces[i]. Note the
      // argument order: column from [2], row from [1].
      pieces[i].place(layout[i][2], layout[i][1], orientation);
    }
    // Focus always starts on the 2x2 piece.
    selectedPiece = pieces[0]; // 当前选中棋子

    levelName = (String) levelNames.elementAt(levelIndex);
  }

  // 在当前行或当前列中聚焦到优先级最高的一项
  public void moveFocus(char direction) {
    Piece p = null;
    if (selectedPiece.kind == Piece.BIG_SQUARE) { // 2x2棋子
      p = findPieceToward(selectedPiece.col, selectedPiece.row, direction, 2, 2);
    } else if (selectedPiece.kind >= Piece.DOMINO_1
        && selectedPiece.kind <= Piece.DOMINO_5) { // 横长
      if (selectedPiece.orientation == 'H') {
        p = findPieceToward(selectedPiece.col, selectedPiece.row, direction, 2,
            1);
      } else if (selectedPiece.orientation == 'V') { // 竖长
        p = findPieceToward(selectedPiece.col, selectedPiece.row, direction, 1,
            2);
      }
    } else if (selectedPiece.kind >= Piece.SINGLE_1
        && selectedPiece.kind <= Piece.SINGLE_4) { // 1x1棋子
      p = findPieceToward(selectedPiece.col, selectedPiece.row, direction, 1, 1);
    }
    if (p != null) {
      selectedPiece = p;
    }
  }

  // 从col,row的w,h矩形向direction方向寻找第一个会挡住的棋子
  public Piece findPieceToward(int col, int row, char direction, int w, int h) {
    if (direction == 'L') {
      for (int x1 = col - 1; x1 >= 0; x1--) {
        if (h == 1) {
          byte a = grid[row][x1];
          if (a != -1) {
            return pieces[a];
          }
        } else if (h == 2) {
          byte a = grid[row][x1];
          byte b = grid[row + 1][x1];
          if (a != -1) {
            return pieces[a];
          }
          if (b != -1) {
            return pieces[b];
          }
        }
      }
    } else if (direction == 'R') {
      for (int x1 = (w == 1 ? col + 1 : col + 2); x1 <= 3; x1++) {
        if (h == 1) {
          byte a = grid[row][x1];
          if (a != -1) {
            return pieces[a];
          }
        } else if (h == 2) {
          byte a = grid[row][x1];
          byte b = grid[row + 1][x1];
          if (a != -1) {
            return pieces[a];
          }
          if (b != -1) {
            return pieces[b];
          }
        }
      }
    } else if (direction == 'U') {
      for (int y1 = row - 1; y1 >= 0; y1--) {
        if (w == 1) {
          byte a = grid[y1][col];
          if (a != -1) {
            return pieces[a];
          }
        } else if (w == 2) {
          byte a = grid[y1][col];
          byte b = grid[y1][col + 1];
          if (a != -1) {
            return pieces[a];
          }
          if (b != -1) {
            return pieces[b];
          }
        }
      }
    } else if (direction == 'D') {
      for (int y1 = (h == 1 ? row + 1 : row + 2); y1 <= 4; y1++) {
        if (w == 1) {
          byte a = grid[y1][col];
          if (a != -1) {
            return pieces[a];
          }
        } else if (w == 2) {
          byte a = grid[y1][col];
          byte b = grid[y1][col + 1];
          if (a != -1) {
            return pieces[a];
          }
          if (b != -1) {
            return pieces[b];
          }
        }
      }
    }
    return null;
  }

  // 按键处理
  public void keyPressed(int code) {
    try {
      if (state == stateStart) { // 初始界面
        // Leaving the start screen swaps the image sets and builds the pieces before the main menu
        // appears.
        if (code == keyFire || code == keySoftLeft || code == keySoftRight
            || (code >= key0 && code <= key9)) {
          unloadImages("start");
          loadImages("play");
          initPieces();
          showMainMenu(true);
        }
      } else if (state == stateMainMenu) { // 选择项目
        if (code == keyUp || code == key2) {
          if (mainMenuIndex > 0) {
            mainMenuIndex--;
          }
        } else if (code == keyDown || code == key8) {
          // The limits 3 and 4 are the last positions of the full and trial menu arrays.
          if (mainMenuIndex < (purchased ? 3 : 4)) {
            mainMenuIndex++;
          }
        } else if (code == keyFire || code == keySoftLeft || code == key5) {
          if (mainMenuIndex == 0) {
            showLevelSelect();
          } else if (mainMenuIndex == 1) {
            showHelp();
          } else if (mainMenuIndex == 2) {
            showCredits();
          } else if (mainMenuIndex == 3) {
            // running is cleared first, so the thread stops and paint stops drawing the menu,
            // whose image is nulled next.
            running = false;
            unloadImages("play");
            recordStore.closeRecordStore();
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
          } else if (mainMenuIndex == 4) {
            showPurchaseHelp();
          }
        }
      } else if (state == stateOptions) {
        if (code == keyUp || code == key2) {
          if (optionsMenuIndex > 0) {
            optionsMenuIndex--;
          }
        } else if (code == keyDown || code == key8) {
          if (optionsMenuIndex < (purchased ? 4 : 5)) {
            optionsMenuIndex++;
          }
        } else if (code == keyFire || code == keySoftLeft || code == key5) {
          // Returns to the current level without resetting it.
          if (optionsMenuIndex == 0) {
            state = statePlaying;
          } else if (optionsMenuIndex == 1) {
            showHelp();
          } else if (optionsMenuIndex == 2) {
            showLevelSelect();
          } else if (optionsMenuIndex == 3) {
            showCredits();
          } else if (optionsMenuIndex == 4) {
            unloadImages("play");
            running = false;
            recordStore.closeRecordStore();
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
          } else if (optionsMenuIndex == 5) {
            showPurchaseHelp();
          }
        }
      } else if (state == stateHelp) {
        if (code == keyFire || code == keySoftLeft || code == keySoftRight
            || code == key5) {
          if (!inGame) {
            showMainMenu(false);
          } else {
            showOptions(false);
          }
        } else if (code == keyLeft || code == key4) {
          if (helpPage > 0) {
            helpPage--;
            repaint();
          }
        } else if (code == keyRight || code == key6) {
          if (helpPage < helpPageCount - 1) {
            helpPage++;
            repaint();
          }
        }
      } else if (state == stateCredits) {
        if (code == keyFire || code == keySoftLeft || code == keySoftRight
            || code == key5) {
          if (!inGame) {
            showMainMenu(false);
          } else {
            showOptions(false);
          }
        }
      } else if (state == stateLevelSelect) {
        if (code == keyUp || code == key2) {
          if (levelSelectIndex > 0) {
            levelSelectIndex--;
          }
        } else if (code == keyDown || code == key8) {
          // Unpurchased players can reach only group 0.
          if (levelSelectIndex < (purchased ? 4 : 0)) {
            levelSelectIndex++;
          }
        } else if (code == keyFire || code == keySoftLeft || code == key5) {
          showLevelConfirm(true);
        } else if (code == keySoftRight) {
          if (!inGame) {
            showMainMenu(false);
          } else {
            showOptions(false);
          }
        }
      } else if (state == stateLevelConfirm) {
        if (code == keyLeft || code == key4) {
          if (levelIndex > 0) {
            levelIndex--;
          }
        } else if (code == keyRight || code == key6) {
          if (levelIndex < levelCount - 1) {
            levelIndex++;
          }
        } else if (code == keyFire || code == keySoftLeft || code == key5) {
          startLevel();
        } else if (code == keySoftRight) {
          showLevelSelect();
        }
      } else if (state == statePlaying) {
        // 移动棋子
        if (code == keyLeft || code == key4) {
          movePieceOrFocus('L');
        } else if (code == keyRight || code == key6) {
          movePieceOrFocus('R');
        } else if (code == keyUp || code == key2) {
          movePieceOrFocus('U');
        } else if (code == keyDown || code == key8) {
          movePieceOrFocus('D');
        } else if (code == key1) {
          if (levelIndex > 0) {
            levelIndex--;
            startLevel();
          }
        } else if (code == key3) {
          if (levelIndex < levelCount - 1) {
            levelIndex++;
            startLevel();
          }
        } else if (code == key7) { // 屏幕移上
          if (screenHeight <= 128) {
            if (!scrollKeyHeld) {
              scrollUpHeld = true;
              scrollKeyHeld = true;
            }
          }
        } else if (code == key9) { // 屏幕移下
          if (screenHeight <= 128) {
            if (!scrollKeyHeld) {
              scrollDownHeld = true;
              scrollKeyHeld = true;
            }
          }
        } else if (code == keyFire || code == key5) {
          continuousMove = !continuousMove; // 连续移动和选焦点切换
        } else if (code == keyStar) {
          popHistory();
        } else if (code == keySoftRight) {
          if (!inGame) {
            showMainMenu(false);
          } else {
            showOptions(false);
          }
        }
      } else if (state == stateWin) {
        // resetLevel puts the finished layout back to its start position before the menu appears.
        if (code == keyFire || code == keySoftLeft || code == keySoftRight) {
          inGame = false;
          showMainMenu(true);
          resetLevel();
        }
      } else if (state == statePurchaseHelp) {
        // showSending shows a waiting message until showPurchaseResult changes the state.
        if (code == keyFire || code == keySoftLeft) { // 软键1点购买
          showSending();
          new SmsSender(this);
        } else if (code == keySoftRight || code == key5) {
          if (!inGame) {
            showMainMenu(false);
          } else {
            showOptions(false);
          }
        } else if (code == keyLeft || code == key4) {
          if (purchasePage > 0) {
            purchasePage--;
            repaint();
          }
        } else if (code == keyRight || code == key6) {
          if (purchasePage < purchaseHelpPageCount - 1) {
            purchasePage++;
            repaint();
          }
        }
      } else if (state == statePurchaseResult) {
        if (code == keyFire || code == keySoftLeft || code == keySoftRight
            || code == key5) {
          if (!inGame) {
            // After a successful purchase the menu shrinks from the trial array to the full one.
            // Resetting the index keeps it from pointing at a position that no longer exists.
            showMainMenu(purchaseSucceeded);
          } else {
            showOptions(purchaseSucceeded);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("keyPressed error!");
      e.printStackTrace();
    }
  }

  /**
   * On short screens, releasing 7 or 9 clears every scroll flag, so scrolling stops and the next
   * press is accepted.
   */
  public void keyReleased(int code) {
    if (screenHeight <= 128) {
      if (code == key7) {
        scrollDownHeld = false;
        scrollUpHeld = false;
        scrollPending = false;
        scrollLocked = false;
        scrollKeyHeld = false;
      } else if (code == key9) {
        scrollDownHeld = false;
        scrollUpHeld = false;
        scrollPending = false;
        scrollLocked = false;
        scrollKeyHeld = false;
      }
    }
  }

  // 连续移动时移动选中棋子，否则移动焦点
  public void movePieceOrFocus(char direction) {
    if (continuousMove) {
      if (selectedPiece.canMove(direction)) {
        pushHistory();
        selectedPiece.move(direction);
      }
    } else {
      moveFocus(direction);
    }
  }

  /**
   * Called from paint, so a held key scrolls one step (5 pixels) per repaint. The result stays
   * clamped to 0..maxScrollRow.
   */
  public void updateScroll() {
    if (scrollUpHeld) {
      if (scrollRow > 0) {
        scrollRow--;
      } else {
        scrollRow = 0;
      }
    } else if (scrollDownHeld) {
      if (scrollRow < maxScrollRow) {
        scrollRow++;
      } else {
        scrollRow = maxScrollRow;
      }
    }
  }

  /**
   * Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawing call here.
   */
  public void drawBoard(Graphics g) {
    g.drawImage(boardImage, boardX - scrollCol * scrollStepX, boardY - scrollRow
        * scrollStepY, 20);
  }

  public void drawPieces(Graphics g) {
    for (int i = 0; i < 10; i++) {
      pieces[i].paintSprite(g);
    }
  }

  /**
   * Draws digits right-aligned from 8x8 cells, where digit n sits at x = n*8 in number.png.
   * Example: 12 with right 30 puts '1' at x 14 and '2' at x 22.
   */
  public void drawNumber(Graphics g, int number, int right, int top) {
    String s = String.valueOf(number);
    int numberCount = s.length();
    for (int i = 0; i < numberCount; i++) {
      int n = Integer.parseInt(s.substring(i, i + 1));
      drawImageArea(g, numberImage, n * 8, 0, 8, 8, right - numberCount * 8 + i
          * 8, top, 'A');
    }
  }

  /*
   * x,y,w,h是图片源绘制区的左上角坐标和宽高 x0,y0是其在屏幕上显示的左上角坐标 mirror是绘制形式
   * A一般绘制、B水平翻转、C垂直翻转、D旋转180度
   */
  public void drawImageArea(Graphics g, Image img, int x, int y, int w, int h,
      int x0, int y0, char mirror) {
    // setClip replaces the clip rather than narrowing it, so the caller's clip is saved here and
    // restored after drawing.
    try {
      savedClipX = g.getClipX();
      savedClipY = g.getClipY();
      savedClipWidth = g.getClipWidth();
      savedClipHeight = g.getClipHeight();
      g.setClip(x0, y0, w, h); // 绘制区第一次的上下左右
      if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
        // 二级绘制区
        if (mirror == 'A') { // 一般绘制
          // The image is drawn so that source point (x, y) lands on (x0, y0), and the clip keeps
          // only the w by h area.
          g.drawImage(img, x0 - x, y0 - y, 20);
        } else if (mirror == 'B') { // 水平翻转
          // After a horizontal flip, the source area starts at img.getWidth()-x-w from the left,
          // so the image is offset by that amount instead of x.
          DirectUtils.getDirectGraphics(g).drawImage(img, x0
              - (img.getWidth() - x - w), y0 - y, 20, DirectGraphics.FLIP_HORIZONTAL);
        } else if (mirror == 'C') { // 垂直翻转
          DirectUtils.getDirectGraphics(g).drawImage(img, x0 - x,
              y0 - (img.getHeight() - y - h), 20, DirectGraphics.FLIP_VERTICAL);
        } else if (mirror == 'D') { // 旋转180度
          DirectUtils.getDirectGraphics(g).drawImage(img, x0
              - (img.getWidth() - x - w), y0 - y, 20, DirectGraphics.ROTATE_180);
        }
      }
      // 恢复绘制区至第一次的
      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    } catch (Exception e) {
      System.out.println("drawImageArea error!" + " x0:" + x0 + " y0:" + y0
          + " x:" + x + " y:" + y + " w:" + w + " h:" + h);
      e.printStackTrace();
    }
  }

  // 绘制菜单
  public void drawMenu(Graphics g, Image image, int[] items, int lineHeight, int index) {
    // Rows are placed relative to the screen centre, with item 2 at centre-10 and the others at
    // lineHeight steps from it. The arrow goes 20 pixels to the left of the menu image and 4
    // pixels lower, on the row given by index.
    int menuLength = items.length;
    int width = image.getWidth();
    for (int i = 0; i < menuLength; i++) {
      drawSprite(g, image, items[i], width, 12, contentWidth / 2 - width / 2,
          topMargin + contentHeight / 2 - 10 + (i - 2) * lineHeight);
    }
    g.drawImage(rArrowImage, contentWidth / 2 - width / 2 - 20, topMargin
        + contentHeight / 2 - 10 + (index - 2) * lineHeight + 4, 20);
  }

  /**
   * Draws strip i of an image made of equal-height horizontal strips.
   */
  public void drawSprite(Graphics g, Image image, int i, int width, int height,
      int x0, int y0) {
    drawImageArea(g, image, 0, i * height, width, height, x0, y0, 'A');
  }

  /**
   * Each frame resets the clip to the full screen and clears it to black. The default text colour
   * is set here, and state branches override it where needed.
   */
  public void paint(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xebac00);
    g.setFont(font);
    if (state == stateLogo) {
      g.setColor(0xFFFFFF); // 白色背景
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2,
          screenHeight / 2 - logoImage.getHeight() / 2, 20);
    } else if (state == stateStart) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(startImage, screenWidth / 2 - startImage.getWidth() / 2,
          topMargin + contentHeight / 2 - 40, 20);
    } else if (state == stateMainMenu) {
      // The menu is skipped once exit has cleared running, because the menu image has been nulled
      // by then.
      if (running) {
        drawMenu(g, menuImage, purchased ? mainMenuItemsFull
            : mainMenuItemsTrial, lineHeight + 3, mainMenuIndex);
      }
    } else if (state == stateOptions) {
      if (running) {
        drawMenu(g, menuImage, purchased ? optionsItemsFull : optionsItemsTrial,
            lineHeight + 3, optionsMenuIndex);
      }
    } else if (state == stateHelp) {
      drawHelp(g);
    } else if (state == stateCredits) {
      g.drawString("制作：", screenWidth / 2 - 5 * charWidth, screenHeight / 2
          - 5 - (lineHeight + 3) * 2, 20);
      g.drawString("示例开发团队", screenWidth / 2 - 5 * charWidth, screenHeight
          / 2 - 5 - (lineHeight + 3), 20);
      g.drawString("运营商：", screenWidth / 2 - 5 * charWidth, screenHeight / 2
          - 5, 20);
      g.drawString(sponsorName, screenWidth / 2 - 5 * charWidth, screenHeight
          / 2 - 5 + (lineHeight + 3), 20);
      g.drawString(sponsorWeb, screenWidth / 2 - 5 * charWidth, screenHeight / 2
          - 5 + (lineHeight + 3) * 2, 20);
    } else if (state == stateLevelSelect) {
      int dY = 0;
      // Row spacing depends on height. Heights above 320 leave dY at 0.
      if (screenHeight <= 170) {
        dY = 15;
      } else if (screenHeight <= 220) {
        dY = 20;
      } else if (screenHeight <= 320) {
        dY = 25;
      }
      g.drawString("一横四竖", contentWidth / 2 - 24, topMargin + contentHeight
          / 2 - dY * 2, 20);
      // The colour change affects every group after the first, marking them as locked while
      // unpurchased.
      if (!purchased) {
        g.setColor(0xFF0000);
      }
      g.drawString("两横三竖", contentWidth / 2 - 24,
          topMargin + contentHeight / 2 - dY, 20);
      g.drawString("三横两竖", contentWidth / 2 - 24, topMargin + contentHeight / 2,
          20);
      g.drawString("四横一竖", contentWidth / 2 - 24,
          topMargin + contentHeight / 2 + dY, 20);
      g.drawString("五横", contentWidth / 2 - 24,
          topMargin + contentHeight / 2 + dY * 2, 20);
      g.drawImage(rArrowImage, contentWidth / 2 - 44, topMargin + contentHeight
          / 2 - dY * 2 + levelSelectIndex * dY + 4, 20);
    } else if (state == stateLevelConfirm) {
      g.drawImage(lArrowImage, screenWidth / 2 - 15 - 5, screenHeight / 2 - 20
          + 4, 20);
      g.drawImage(rArrowImage, screenWidth / 2 + 15, screenHeight / 2 - 20 + 4,
          20);
      // One-digit and two-digit numbers are shifted by different amounts so they stay centred
      // between the arrows.
      if ((levelIndex + 1) < 10) {
        g.drawString(("" + (levelIndex + 1)), screenWidth / 2 - 2, screenHeight
            / 2 - 20, 20);
      } else {
        g.drawString(("" + (levelIndex + 1)), screenWidth / 2 - 6, screenHeight
            / 2 - 20, 20);
      }
    } else if (state == statePlaying) {
      // Scrolling is advanced here, so its speed follows the run loop's repaint rate.
      updateScroll();
      drawBoard(g);
      drawPieces(g);
      selectedPiece.paintBorder(g);
      // Shows the number of undo steps available, right-aligned at x 30.
      drawNumber(g, pieceStateHistory.size(), 30, 5);
    } else if (state == stateWin) {
      drawSprite(g, menuImage, 3, menuImage.getWidth(), 12, contentWidth / 2 - 24,
          topMargin + contentHeight / 2);
    } else if (state == statePurchaseHelp) {
      drawPurchaseHelp(g);
    } else if (state == stateSending) {
      // Screens 128 pixels high start the text at y 8 instead of textY.
      drawWrappedText(g, "正在发送购买短信，请稍等...", textX, screenHeight == 128 ? 8 : textY);
    } else if (state == statePurchaseResult) {
      drawWrappedText(g, purchaseSucceeded ? "购买成功，您可以玩全部108局"
          : "未能成功购买，您只能玩第一种类型的3局", textX, screenHeight == 128 ? 8 : textY);
      g.drawString("返回", screenWidth - 5 - 2 * charWidth, screenHeight - 5
          - lineHeight, 20);
    }
  }

  // 初始化帮助文本
  public void initText() {
    textX = 8;
    textY = 30;
    textWidth = screenWidth - 16;
    textAreaHeight = screenHeight - 50;
    charsPerLine = textWidth / charWidth;
    linesPerPage = textAreaHeight / (lineHeight + lineGap);
    int textCount = helpTexts.length;
    int length, i, j;
    for (i = 0; i < textCount; i++) {
      length = helpTexts[i].length() / charsPerLine;
      for (j = 0; j < length; j++) {
        helpLines.addElement(helpTexts[i].substring(j * charsPerLine, (j + 1)
            * charsPerLine));
      }
      if (helpTexts[i].length() % charsPerLine != 0) {
        helpLines.addElement(helpTexts[i].substring(length * charsPerLine,
            helpTexts[i].length()));
      }
    }
    if ((helpLines.size() % linesPerPage) == 0) {
      helpPageCount = helpLines.size() / linesPerPage;
    } else {
      helpPageCount = helpLines.size() / linesPerPage + 1;
    }
    textCount = purchaseTexts.length;
    for (i = 0; i < textCount; i++) {
      length = purchaseTexts[i].length() / charsPerLine;
      for (j = 0; j < length; j++) {
        purchaseLines.addElement(purchaseTexts[i].substring(j * charsPerLine,
            (j + 1) * charsPerLine));
      }
      if (purchaseTexts[i].length() % charsPerLine != 0) {
        purchaseLines.addElement(purchaseTexts[i].substring(length
            * charsPerLine, purchaseTexts[i].length()));
      }
    }
    if ((purchaseLines.size() % linesPerPage) == 0) {
      purchaseHelpPageCount = purchaseLines.size() / linesPerPage;
    } else {
      purchaseHelpPageCount = purchaseLines.size() / linesPerPage + 1;
    }
  }

  /**
   * Draws only the current page's lines. The footer shows "total - current" between the two
   * arrows.
   */
  public void drawHelp(Graphics g) {
    g.drawString("游戏帮助", screenWidth / 2 - 2 * charWidth, 5, 20);
    for (int i = helpPage * linesPerPage; i < Math.min((helpPage + 1)
        * linesPerPage, helpLines.size()); i++) {
      drawTextLine(g, (String) helpLines.elementAt(i), textX, textY
          + (i - helpPage * linesPerPage) * (lineHeight + lineGap));
    }
    g.drawString(helpPageCount + "  -  " + (helpPage + 1), screenWidth / 2
        - charWidth, screenHeight - 5 - lineHeight, 20);
    g.drawImage(lArrowImage, screenWidth / 2 - charWidth - 20, screenHeight
        - lineHeight, 20);
    g.drawImage(rArrowImage, screenWidth / 2 + charWidth + 15, screenHeight
        - lineHeight, 20);
  }

  public void drawPurchaseHelp(Graphics g) {
    g.drawString("购买帮助", screenWidth / 2 - 2 * charWidth, 5, 20);
    for (int i = purchasePage * linesPerPage; i < Math.min((purchasePage + 1)
        * linesPerPage, purchaseLines.size()); i++) {
      drawTextLine(g, (String) purchaseLines.elementAt(i), textX, textY
          + (i - purchasePage * linesPerPage) * (lineHeight + lineGap));
    }
    g.drawString(purchaseHelpPageCount + "  -  " + (purchasePage + 1),
        screenWidth / 2 - charWidth, screenHeight - 5 - lineHeight, 20);
    g.drawImage(lArrowImage, screenWidth / 2 - charWidth - 20, screenHeight
        - lineHeight, 20);
    g.drawImage(rArrowImage, screenWidth / 2 + charWidth + 15, screenHeight
        - lineHeight, 20);
    g.drawString("购买", 5, screenHeight - 5 - lineHeight, 20);
    g.drawString("返回", screenWidth - 5 - 2 * charWidth, screenHeight - 5
        - lineHeight, 20);
  }

  // 绘制文字串的一行
  public void drawTextLine(Graphics g, String s, int x, int y) {
    int length = s.length();
    for (int i = 0; i < length; i++) {
      g.drawChar(s.charAt(i), x + i * charWidth, y, 20);
    }
  }

  // 在指定位置分行显示文字串，返回行数
  public int drawWrappedText(Graphics g, String s, int x, int y) {
    int length = s.length() / charsPerLine;
    for (int i = 0; i < length; i++) {
      drawTextLine(g, s.substring(i * charsPerLine, (i + 1) * charsPerLine), x,
          y + i * (lineHeight + lineGap));
    }
    if (s.length() % charsPerLine != 0) {
      drawTextLine(g, s.substring(length * charsPerLine, s.length()), x, y
          + length * (lineHeight + lineGap));
      return length + 1;
    } else {
      return length;
    }
  }

  // 控制画布移动参数
  public void initScroll() {
    // Divides the spare pixels into whole scroll steps. Any remainder smaller than one step cannot
    // be scrolled into view.
    maxScrollCol = (maxWidth - screenWidth) / scrollStepX;
    scrollColReset = 0;
    maxScrollRow = (maxHeight - screenHeight) / scrollStepY;
    scrollRowReset = 0;
  }

  /**
   * The logo state holds for two seconds and then moves to the start screen. During play, the 2x2
   * piece at column 1, row 3 covers the bottom-middle exit cells. The loop waits two seconds and
   * checks the state and position again, so an undo or menu visit during that wait cancels the
   * win.
   */
  public void run() {
    try {
      while (running) {
        if (shown) {
          if (state == stateLogo) {
            repaint();
            serviceRepaints();
            sleep(2000);
            showStart();
          } else {
            repaint();
            serviceRepaints();
            if (state == statePlaying) {
              if (pieces[0].col == 1 && pieces[0].row == 3) {
                sleep(2000);
                if (state == statePlaying && pieces[0].col == 1 && pieces[0].row == 3) {
                  resetLevel();
                  showWin();
                }
              }
            }
          }
        }
        // Runs on every pass, including while hidden, so the loop keeps polling without
        // repainting.
        sleep(50);
      }
    } catch (Exception e) {
      System.out.println("run error!");
      e.printStackTrace();
    }
  }

  /**
   * Swallows interruption, so an interrupted sleep simply returns early.
   */
  public void sleep(int time) {
    try {
      Thread.sleep(time);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops the run loop from repainting until showNotify sets the flag again.
   */
  protected void hideNotify() {
    shown = false;
  }

  protected void showNotify() {
    shown = true;
  }
}
