/*
 * Runs a game in which items rise in a 3x3 grid and are struck with the digit keys. startGame
 * launches a game thread that calls update and paint about every 62 ms. A Timer-driven Ticker adds
 * to the shared timeBar ten times a second, except while the game is paused or a panel is shown.
 * update steps through the intro, ready and play phases. During play it spawns items, moves each
 * slot's state machine, applies the presses that keyPressed queued and checks whether the round
 * has ended. Result panels either start the next round, restart the same round or end the game,
 * and after game over a key press hands control back to the MIDlet menu.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 游戏主界面类
 * 包含游戏主循环、绘制逻辑、输入处理等
 */
final class GameScreen extends GameCanvas implements Runnable {

    // 公开的小字体常量
    public static final Font smallFont = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 屏幕尺寸
    private int viewWidth;
    /**
     * Panels are centred in viewWidth by viewHeight, which the constructor sets to the screen
     * width capped at 200, and to 128.
     */
    private int viewHeight;

    // 控制字段
    private THMIDlet midlet;                                // 主MIDlet引用
    private TextResources texts;                            // 文本资源引用
    private MusicPlayer music;                              // 音乐播放器

    // 游戏循环字段
    private volatile Thread gameThread = null;              // 游戏线程
    /**
     * Set on the first frame the canvas is shown. After that, a frame that finds the canvas hidden
     * pauses the game.
     */
    private boolean started = false;                        // 是否已启动
    /**
     * Read by the Ticker on the timer thread and by the game loop. While it is set, neither update
     * nor the time bar advances.
     */
    private volatile boolean paused = false;                // 是否暂停

    // 游戏状态字段
    private boolean gameOver = false;                       // 游戏是否结束
    /**
     * Rounds 1 to 10 are normal rounds. Above 10, the secret round uses its own item kinds and
     * peak timings.
     */
    private int round;                                      // 当前关卡

    // 图像字段
    private static Image background = null;                 // 背景图片
    /**
     * One 4x7 segment of the time bar, which drawBoard stacks up to ten times.
     */
    private Image timeIcon;                                 // 时间图标

    // 计时器字段
    private Timer timer = new Timer();                      // 定时器
    /**
     * Scheduled once in the constructor and kept for the life of the screen. restart only zeroes
     * its counters.
     */
    private Ticker ticker = new Ticker();                   // 滴答计时任务（每秒运行10次）

    /**
     * 滴答计时任务：每10次滴答推进一次时间条，到达时限后标记时间到
     */
    private final class Ticker extends TimerTask {
        /**
         * ticks counts the 100 ms timer runs that were not skipped, so every tenth one marks a
         * second.
         */
        public int ticks, seconds;
        {
            ticks = 0;
            seconds = 0;
            reset();
        }
        public final void reset() {
            ticks = 0;
            seconds = 0;
        }
        /**
         * Runs on the Timer thread. Paused time and time under a panel are not counted, so the
         * intro, ready and result panels do not use up the round's time.
         */
        public final void run() {
            if (isPaused(GameScreen.this) || isBusy(GameScreen.this))
                return;
            ++ticks;
            if (ticks % 10 == 0) {
                ++seconds;
                // timeBar grows by 10 each second until it reaches timeLimit, so 870 allows 87
                // seconds of growth. The next whole second sets timeUp.
                if (timeBar < getTimeLimit(GameScreen.this)) {
                    // 时间条增长
                    synchronized (GameScreen.this) {
                        // Locked on the screen because resetRound, checkRoundEnd and the time-back
                        // item also write timeBar from the game thread.
                        timeBar += 10;
                    }
                    return;
                }
                // 时间到
                setTimeUp(GameScreen.this, true);
            }
        }
    }

    // 随机生成器
    private static final Random random = new Random(System.currentTimeMillis());

    // 时间相关字段
    private int timeLimit = 870;                            // 关卡时限
    /**
     * Used time. The Ticker adds 10 per second up to timeLimit. resetRound zeroes it, a time-up
     * continue sets it to half the limit, and item kind 6 takes 50 off.
     */
    public volatile int timeBar = 0;                        // 时间条（已用时间）

    // 阶段控制计时器字段
    private int introTicks;                                 // 引言阶段计时器
    /**
     * Phase counters count update calls. Intro lasts 25 calls and ready lasts 17 before play
     * begins. A result panel lasts 41.
     */
    private int readyTicks;                                 // 准备阶段计时器
    private int resultTicks;                                // 结果阶段计时器
    /**
     * After game over, update counts 32 frames and then sets exitReady. The next key press then
     * stops the loop and leaves.
     */
    private int exitTicks = 0;                              // 退出计时器
    private boolean exitReady = false;                      // 退出准备状态

    // 随机精灵配置字段
    private int spawnInterval;                              // 精灵生成间隔
    /**
     * spawnWave is tried once every spawnInterval+1 frames. With timeLimit 870 the interval is
     * (870/2)/62 = 7, so a try comes every 8th frame.
     */
    private int spawnTick;                                  // 精灵生成计时

    // 分数记录字段
    public static boolean newHighScore;                       // 是否创新高

    // 难度配置字段
    private static int defaultSpeed=1 ;//非停留状态持续的帧数
    /**
     * A spawned item is positive when randomInt(1000) <= bonusChance, so 700 gives 701 chances in
     * 1000. Each cleared round lowers it by 10.
     */
    private int bonusChance = 700; //出现加分表情的概率（千分比）
    /**
     * Holds an iconIds entry. drawBoard uses its value /5 to pick the image and %5 to pick the
     * cell, so 12 gives image 2, cell 2.
     */
    private int[] iconIndex = new int[9];//出现的表情索引
    private int[] peakFrames = new int[9];//表情停留在最高点的帧数
    private int[] side = new int[9];//表情出现的方向（0或1）
    private int[] elapsed = new int[9];//当前状态已经过的帧数
    /**
     * Effect codes read by resolveHits: 1 to 3 score, their negatives are penalties, and 4 to 10
     * are special effects.
     */
    private int[] kinds = new int[9];//表情的种类
    private boolean[] hurt = new boolean[9];//判断第几个表情是否打中了扣分表情
    private boolean[] scored = new boolean[9];//判断第几个表情是否算入了得分
    private boolean[] active = new boolean[9];//判断第几个表情是否已经激活
    /**
     * Once set, the next return to state 0 frees the slot instead of raising it again.
     */
    private boolean[] reversed = new boolean[9];//表情是否已经升起过（之后回落）
    /**
     * Written by keyPressed on the event thread and cleared by resolveHits on the game thread.
     */
    private volatile boolean[] pressed = new boolean[9];//是否按下对应的数字按建（与点击位置板面对应）
    /**
     * Slot animation: 0 lowered, 2 peak, 4 just hit, 5 after the hit. 1 and 3 are transition
     * states whose order depends on side.
     */
    private int[] state = new int[9];//出现位置的状态

    // 游戏进度字段
    private int activeCount;                               // 已激活的位置数量
    /**
     * Set by the Ticker thread, and cleared by checkRoundEnd and resetRound on the game thread.
     */
    private volatile boolean timeUp;                       // 时间是否到了
    /**
     * hits is this round's progress toward hitsToClear and can go down. score is the running
     * total, at ten points per hit unit.
     */
    private int hits, misses;                              // 得分和受伤次数
    public static int score = 0;                           // 总分
    /**
     * The game ends once lives drops below 0, so a value of 2 survives two lost lives and ends on
     * the third.
     */
    private int lives = 2;                                 // 生命值

    // 难度常量字段
    private static int hitsToClear = 80;                   // 通关所需得分
    /**
     * Indexed by the icon number chosen in spawnItems. 0 to 2 go with penalty items, 3 to 5 with
     * scoring items, 6 to 9 with specials, 10 and 11 with penalty specials, and 11 and 12 with the
     * secret round.
     */
    private int[] iconIds = {
        9, 12, 7, 10, 11, 8, 15, 16, 17, 18, 14, 19, 13
    };
    /**
     * Peak durations in milliseconds, turned into frames by /62, so 1600, 1300 and 1150 give 25,
     * 20 and 18 frames. Each cleared round takes 70 ms off every entry.
     */
    private int[] speedTable = {
        1600, 1300, 1150
    };

    // 状态标志字段
    private boolean introPhase;                             // 是否处于引言阶段
    private boolean readyPhase;                             // 是否处于准备阶段
    private boolean resultPhase;                            // 是否处于结果阶段
    private boolean assisted;                               // 是否因超时续关
    private boolean advance;                                // 是否推进关卡
    /**
     * While set, the Ticker stops the clock and keyPressed ignores the digit keys. update then
     * only runs the countdown of the current panel.
     */
    private volatile boolean overlay;                       // 是否显示覆盖层

    // 屏幕文本（用于结果显示）
    private String[] messages = new String[5];               // 结果消息

    // ==================== 公共方法 ====================

    /**
     * 重新开始游戏（从头开始）
     */
    public final void restart() {
        // Clearing gameThread makes any running loop stop at its next check. startGame starts a
        // new one.
        gameThread = null;
        started = false;
        paused = false;
        gameOver = false;
        timeBar = 0;
        newHighScore = false;
        score = 0;
        round = 1;
        lives = 2;
        timeLimit = 870;
        bonusChance = 700;
        speedTable[0] = 1600;
        speedTable[1] = 1300;
        speedTable[2] = 1150;
        exitTicks = 0;
        exitReady = false;

        // The ticker stays scheduled; only its counters are cleared.
        ticker.reset();
        // resetRound derives spawnInterval from timeLimit, so it has to come after timeLimit is
        // restored above.
        resetRound();

        // The old player is closed before the looping track is played at priority 0.
        music.release();
        music.play("/gloop.mid", true, 0);
    }

    // ==================== 构造函数 ====================

    /**
     * 构造函数
     * @param parent 主MIDlet
     * @param texts 文本资源
     * @param player 音乐播放器
     */
    GameScreen(THMIDlet parent, TextResources texts, MusicPlayer player) {
        // false leaves key events on, so the game keys still reach keyPressed.
        super(false);
        setFullScreenMode(true);

        this.midlet = parent;
        this.texts = texts;
        this.music = player;

        // The layout is drawn within at most 200 by 128 pixels, offset by the splash coordinates.
        viewWidth = getWidth() < 200 ? getWidth() : 200;
        viewHeight = 128;

        loadBackground();
        // 载入时间条图片
        try {
            timeIcon = Image.createImage("/timeliq.png");
        } catch (IOException ex) {
        }
        // The first tick comes after 5 ms, then one every 100 ms, giving the ten ticks per second
        // that Ticker counts.
        timer.schedule(ticker, 5L, 100L);
    }

    // ==================== 私有方法 ====================

    /**
     * 重置回合状态
     */
    private void resetRound() {
        // Frees every slot. kinds, peakFrames and the flags are left as they are, because
        // spawnItems rewrites them before a slot is used again.
        for (int i = 0; i < 9; i++) {
            active[i] = false;
            state[i] = 0;
            pressed[i] = false;
        }
        synchronized (this) {
            timeBar = 0;
        }
        spawnTick = 0;
        // 870 gives (435)/62 = 7 and 450 gives 225/62 = 3, so shorter rounds spawn more often.
        spawnInterval = (timeLimit / 2) / 62;
        activeCount = 0;
        hits = 0;
        misses = 0;
        timeUp = false;
        // Each round opens with the intro panel and then the ready panel. overlay also halts the
        // Ticker until play starts.
        introPhase = true;
        readyPhase = false;
        resultPhase = false;
        overlay = true;
        advance = false;
        assisted = false;
        introTicks = 0;
        readyTicks = 0;
        resultTicks = 0;
    }

    /**
     * 处理本帧的按键击打。
     */
    private void resolveHits() {
        // Runs after advanceStates, so a slot that reached its peak this frame can already be hit.
        // A press only counts on an active slot that is at its peak.
        for (int i = 0; i < 9; i++) {
            if (pressed[i]) {
                if (active[i] && state[i] == 2 //2是表情升到最高点时的状态编号。
                    ) {
                    // 被展示到最高点的状态才会处理下列代码
                    state[i] = 4; //状态编号4，表示被击中。
                    // 得1一3分 或 受伤（负1一3分）或  触发奖励事件:
                    if (kinds[i] >= 1 && kinds[i] <= 3) {
                        // Kinds 1 to 3 add kind to hits and ten times kind to score, so kind 3
                        // gives 3 hits and 30 points. Negative kinds subtract the same way and
                        // also count a miss.
                        scored[i] = true;
                        hits += kinds[i];
                        score += kinds[i] * 10;
                    }
                    else if (kinds[i] < 0) {
                        hurt[i] = true;
                        hits += kinds[i];
                        score += kinds[i] * 10;
                        misses += 1;
                    }
                    else if (kinds[i] >= 4 && kinds[i] <= 7) {
                        // Kind 4 also takes every other positive item that is at its peak, scoring
                        // each one as if hit.
                        if (kinds[i] == 4) {
                            for (int j = 0; j < 9; j++) {
                                if (active[j] && state[j] == 2 && kinds[j] >= 1 && kinds[j] <= 3) {
                                    state[j] = 4;
                                    hits += kinds[j];
                                    score += kinds[j] * 10;
                                    scored[j] = true;
                                }
                            }
                        }
                        else if (kinds[i] == 5) {
                            // Extra life, capped at 9.
                            lives += 1;
                            if (lives > 9) {
                                lives = 9;
                            }
                        }
                        else if (kinds[i] == 6) {
                            synchronized (this) {
                                // Takes five seconds off the used time, since the Ticker adds 10
                                // per second. It cannot go below zero.
                                timeBar -= 50;
                                if (timeBar < 0) {
                                    timeBar = 0;
                                }
                            }
                        }
                        else if (kinds[i] == 7) {
                            // Ends the round at once as cleared, whatever hits stands at. update
                            // then raises the difficulty when the result panel ends.
                            overlay = true;
                            resultPhase = true;
                            setMessages("Cool Shot!", "Round Clear!", null, null, null);
                            advance = true;
                        }
                    }
                    else if (kinds[i] == 8) {
                        // Kind 8 marks itself hurt and sets off every penalty item at its peak,
                        // each one costing its penalty and a miss.
                        hurt[i] = true;
                        for (int j = 0; j < 9; j++) {
                            if (active[j] && state[j] == 2 && kinds[j] < 0) {
                                state[j] = 4;
                                hits += kinds[j];
                                score += kinds[j] * 10;
                                hurt[j] = true;
                                ++misses;
                            }
                        }
                    }
                    else if (kinds[i] == 9) {
                        // Kind 9 costs a life and a miss.
                        lives -= 1;
                        ++misses;
                        hurt[i] = true;
                    }
                    else {
                        // Any other kind gives 10 hits and 100 points. In the shown spawning this
                        // is kind 10 in the secret round.
                        hits += 10;
                        score += 100;
                        scored[i] = true;
                    }
                }
                // Cleared whether or not it hit, so a press counts for one frame only.
                pressed[i] = false;
            }
        }
    }

    /**
     * 推进每个位置的状态（当前状态的帧数用完就切换到下一状态）。
     */
    private void advanceStates() {
        // For side 0 the rise is 0, 3, 2 and the fall is 1, 0. Side 1 mirrors this with 1 and 3
        // swapped. A hit at the peak goes 4, 5 and then falls the same way, and the second return
        // to 0 frees the slot.
        for (int i = 0; i < 9; i++) { //如果激活了就进行状态更新
            if (active[i]) {
                int duration;
                // A peak lasts peakFrames+1 frames. A scored or hurt item leaves it at the next
                // check.
                if (state[i] == 2) { 
                    duration = peakFrames[i]; // 在最高点停留的帧数
                    if (scored[i] || hurt[i]) {
                        elapsed[i] = duration; // 被击中后立即结束停留
                    }
                } else {
                    duration = defaultSpeed; // 一般状态的运行时间（defaultSpeed = 1）
                }
                // Non-peak states last two frames: elapsed goes from 0 to 1, and the next frame
                // moves on.
                if (elapsed[i] >= duration) {
                    if (state[i] == 0) {
                        if (!reversed[i]) {
                            if (side[i] == 0) {
                                state[i] = 3;
                            } else {
                                state[i] = 1;
                            }
                        } else {
                            // Second visit to state 0, so the slot is freed for spawnItems.
                            active[i] = false;
                            --activeCount;
                        }
                    } else if (state[i] == 1 || state[i] == 3) {
                        if (!reversed[i]) {
                            reversed[i] = true;
                            state[i] = 2;
                        } else {
                            state[i] = 0;
                        }
                    } else if (state[i] == 2 || state[i] == 5) {
                        if (side[i] == 0) {
                            state[i] = 1;
                        } else {
                            state[i] = 3;
                        }
                    } else if (state[i] == 4) {
                        // A hit shows state 4, then state 5, then falls like a peak that timed
                        // out.
                        state[i] = 5;
                    }
                    // Reset so the new state counts its frames from zero.
                    elapsed[i] = 0;
                } else {
                    ++elapsed[i];
                }
            }
        }
    }

    // ==================== 其他私有方法 ====================

    private static void loadBackground() {
        // background is static, so the image is loaded once and shared by every GameScreen.
        if (background != null) {
            return;
        }
        try {
            background = Image.createImage("/gamescr.png");
        } catch (IOException ex) {
        }
    }

    /**
     * Called when a cleared round's result panel ends. Going into round 2 gives timeLimit 845,
     * bonusChance 690 and peaks of 1530, 1230 and 1080 ms. Past round 10 the limit is fixed at
     * 450.
     */
    private void advanceDifficulty() {
        timeLimit -= 25;
        bonusChance -= 10;
        for (int i = 0; i < 3; i++) {
            speedTable[i] -= 70;
        }
        round += 1;
        if (round > 10) {
            timeLimit = 450;
        }
    }

    /**
     * Runs each play frame after hits are applied. Lives below zero end the game at once.
     * Otherwise nothing happens until the Ticker sets timeUp.
     */
    private void checkRoundEnd() {
        if (lives < 0) {
            overlay = true;
            resultPhase = true;
            setMessages("Game Over!", null, null, null, null);
            gameOver = true;
            return;
        }

        if (timeUp) {
            overlay = true;
            // Short of the target in rounds 1 to 10. A life is spent to continue with half the
            // time already used. If that leaves lives below zero, the overlay is dropped so that
            // the next frame's lives check ends the game.
            if (hits < hitsToClear && round <= 10) {
                if (lives >= 0) {
                    lives -= 1;
                    if (lives >= 0) {
                        resultPhase = true;
                        setMessages("Time Up!", "Keep on...", null, null, null);
                        synchronized (this) {
                            // Half the limit counts as used: 870 gives 435, leaving five of the
                            // ten bar segments.
                            timeBar = timeLimit >> 1;
                        }
                        // assisted rules out the perfect bonus for the rest of this round.
                        assisted = true;
                    } else {
                        overlay = false;
                        resultPhase = false;
                    }
                    timeUp = false;
                    return;
                }
            } else if (hits >= hitsToClear && round <= 10) {
                resultPhase = true;
                if (misses == 0 && !assisted) {
                    // A round with no misses and no continue earns 500 points per round number, so
                    // round 3 adds 1500.
                    int bonus = 500 * round;
                    String bonusStr = "+" + String.valueOf(bonus);
                    score += bonus;
                    setMessages("Perfect!", "Round Clear!", bonusStr, "Bonus Points", null);
                } else {
                    setMessages("Round Clear!", null, null, null, null);
                }
                timeUp = false;
                advance = true;
                // Clearing round 10 perfectly leads on to the secret round. Otherwise the game
                // ends as fully cleared.
                if (round == 10) {
                    if (misses == 0 && !assisted) {
                        setMessages("Perfect!", "Next...", "Secret...???!!!", null, null);
                    } else {
                        setMessages("All Stage", "CLEAR!", null, null, null);
                        advance = false;
                        gameOver = true;
                    }
                }
            } else {
                // Reached only when round is above 10, so time running out in the secret round
                // ends the game as cleared whatever hits is.
                resultPhase = true;
                setMessages("Great Job!!", "ALL Stage", "CLEAR!!!", null, null);
                advance = false;
                gameOver = true;
            }
        }
    }

    /**
     * Half the calls spawn nothing, and none do when all nine slots are active. Otherwise
     * randomInt(100) picks the count: 0 to 82 gives 1, 83 to 92 gives 2, 93 to 97 gives 3 and 98
     * to 99 gives 4.
     */
    private void spawnWave() {
        if (randomInt(2) != 1 || activeCount == 9)
            return;
        int r = randomInt(100);
        if (r <= 82) {
            spawnItems(1);
        }
        else if (r >= 83 && r <= 92) {
            spawnItems(2);
        }
        else if (r >= 93 && r <= 97) {
            spawnItems(3);
        }
        else if (r >= 98) {
            spawnItems(4);
        }
    }

    private void spawnItems(int count) {
        for (int i = 0; i < count; i++) {
            // A free slot is drawn at random, with up to five redraws when the drawn slot is
            // taken.
            int slot = randomInt(9);
            int tries = 0;
            while (active[slot]) {
                slot = randomInt(9);
                if (++tries == 5)
                    break;
            }
            // Reached after five redraws, even if the last one found a free slot. A scan from a
            // randomly chosen end then takes the first inactive slot.
            if (tries == 5) {
                if (randomInt(2) == 1) {
                    for (slot = 0; slot < 9 && active[slot]; slot++) {
                    }
                }
                else {
                    for (slot = 8; slot >= 0 && active[slot]; slot--) {
                    }
                }
            }
            active[slot] = true;
            hurt[slot] = false;
            scored[slot] = false;
            reversed[slot] = false;
            // Rolls 0 to 19 (20%) give kind 3, 20 to 50 (31%) give kind 2 and the rest give kind
            // 1, with icons 2, 1 and 0 to match.
            int kind = randomInt(100);
            if (round <= 10) {
                int icon;
                if (kind >= 0 && kind <= 19) {
                    icon = 2;
                    kinds[slot] = 3;
                }
                else if (kind >= 20 && kind <= 50) {
                    icon = 1;
                    kinds[slot] = 2;
                }
                else {
                    icon = 0;
                    kinds[slot] = 1;
                }
                // Positive items move to icons 3 to 5. One in 45 of them becomes a special of kind
                // 4, 5 or 6, with icon 6, 7 or 8.
                if (randomInt(1000) <= bonusChance) {
                    icon += 3;
                    if (randomInt(45) == 20) {
                        int special = randomInt(3);
                        icon = 6 + special;
                        kinds[slot] = 4 + special;
                        // A kind 5 draw is rerolled half the time, so extra lives come up in 2/9
                        // of specials against 7/18 each for kinds 4 and 6.
                        if (special == 1 && randomInt(2) == 1) {
                            special = randomInt(3);
                            icon = 6 + special;
                            kinds[slot] = 4 + special;
                        }
                        // One in 180 specials becomes kind 7, the instant round clear.
                        if (randomInt(180) == 90) {
                            icon = 9;
                            kinds[slot] = 7;
                        }
                    }
                } else {
                    // Otherwise the kind is negated into a penalty and the icon stays at 0 to 2.
                    // One in 25 of these becomes kind 8 or 9, with icon 10 or 11.
                    kinds[slot] = -kinds[slot];
                    if (randomInt(25) == 12) {
                        int negSpecial = randomInt(2);
                        icon = 10 + negSpecial;
                        kinds[slot] = 8 + negSpecial;
                    }
                }
                iconIndex[slot] = iconIds[icon];
            } else {
                // The secret round spawns only kinds 9 and 10, using iconIds entries 11 and 12.
                int secretSpecial = randomInt(2);
                iconIndex[slot] = iconIds[11 + secretSpecial];
                kinds[slot] = 9 + secretSpecial;
            }
            side[slot] = randomInt(2);
            state[slot] = 0;
            elapsed[slot] = 0;
            if (round <= 10) {
                // speedTable entry divided by the 62 ms frame, so 1300/62 gives 20 frames at the
                // peak.
                peakFrames[slot] = speedTable[randomInt(3)] / 62;
            } else {
                // 550 to 999 ms, which gives 8 to 16 frames.
                peakFrames[slot] = (550 + randomInt(450)) / 62;
            }
            // Kinds 4 to 6 use the 8 to 16 frame range in every round.
            if (kinds[slot] >= 4 && kinds[slot] <= 6) {
                peakFrames[slot] = (550 + randomInt(450)) / 62;
            }
            // Stops early once activeCount reaches nine.
            if (++activeCount == 9)
                break;
        }
    }

    /**
     * Draws the grid row by row, so slot 0 is top left, matching key 1, and slot 8 is bottom
     * right. Cells are 30 px on a 31 px pitch starting at (7,18) from the splash origin. The time
     * bar and the score, hits and lives digits follow.
     */
    private void drawBoard(Graphics g) {
        int row, col, slot;
        for (row = 0; row < 3; row++) {
            int idx = row * 3;
            for (col = 0; col < 3; col++) {
                slot = idx + col;
                int px = 7 + col * 31;
                int py = 18 + row * 31;
                if (state[slot] == 0) {
                    drawSprite(g, THMIDlet.panelImages[1],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[0], THMIDlet.panelOffsetY[0]);
                }
                else if (state[slot] == 1) {
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[4], THMIDlet.panelOffsetY[4]);
                }
                else if (state[slot] == 2) {
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[3], THMIDlet.panelOffsetY[3]);
                    // The item icon is drawn over the peak frame.
                    drawSprite(g, THMIDlet.panelImages[iconIndex[slot] / 5],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[iconIndex[slot] % 5],
                        THMIDlet.panelOffsetY[iconIndex[slot] % 5]);
                }
                else if (state[slot] == 3) {
                    drawSprite(g, THMIDlet.panelImages[1],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[1], THMIDlet.panelOffsetY[1]);
                }else if(state[slot] == 4){
                    // 状态编号4，表示被击中。
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[3], THMIDlet.panelOffsetY[3]);
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[2], THMIDlet.panelOffsetY[2]);
                    // 如果受到攻击则来展示脸
                    if (hurt[slot]) {
                        drawSprite(g, THMIDlet.panelImages[0],
                            SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                            THMIDlet.panelOffsetX[0], THMIDlet.panelOffsetY[0]);
                    }
                }else if(state[slot] == 5){
                    // 状态编号5，在4之后出现，重绘
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[3], THMIDlet.panelOffsetY[3]);
                    drawSprite(g, THMIDlet.panelImages[0],
                        SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                        THMIDlet.panelOffsetX[1], THMIDlet.panelOffsetY[1]);
                    // 如果受到攻击则来展示脸
                    if (hurt[slot]) {
                        drawSprite(g, THMIDlet.panelImages[0],
                            SplashCanvas.splashX + px, SplashCanvas.splashY + py, 30, 30,
                            THMIDlet.panelOffsetX[0], THMIDlet.panelOffsetY[0]);
                    }
                }
            }
        }

        // Remaining-time segments out of 10. 65536/6553 is about 10, so w = 10 -
        // 10*timeBar/timeLimit. With timeBar 435 and timeLimit 870, (435<<16)/870 = 32768, and
        // /6553 gives 5, so 5 segments are drawn.
        int w = 10 - (timeBar << 16) / timeLimit / 6553;
        row = 90;
        // Segments stack upward 7 px at a time from y 90. w reaches 0 once timeBar is at or past
        // timeLimit.
        for (col = 0; col < w; col++) {
            drawSprite(g, timeIcon, SplashCanvas.splashX + 112, SplashCanvas.splashY + row, 4, 7, 0, 0);
            row -= 7;
        }

        // Negative score and hits are set back to 0 here, which changes the stored values too.
        if (score < 0) {
            score = 0;
        }
        String s = String.valueOf(score);
        int digit;
        for (slot = 0; slot < s.length(); slot++) {
            // Subtracting 48 gives the digit's value. Cells 0 to 8 of the digit strip hold 1 to 9,
            // and cell 9 holds 0.
            digit = s.charAt(slot);
            digit -= 48;
            if (digit >= 1 && digit <= 9) {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 46 + slot * 4, SplashCanvas.splashY + 7, 4, 5,
                    THMIDlet.digitOffsetX[digit - 1], THMIDlet.digitOffsetY[digit - 1]);
            }
            else {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 46 + slot * 4, SplashCanvas.splashY + 7, 4, 5,
                    THMIDlet.digitOffsetX[9], THMIDlet.digitOffsetY[9]);
            }
        }

        if (hits < 0) {
            hits = 0;
        }
        s = String.valueOf(hits);
        for (slot = 0; slot < s.length(); slot++) {
            digit = s.charAt(slot);
            digit -= 48;
            if (digit >= 1 && digit <= 9) {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 30 + slot * 4, SplashCanvas.splashY + 117, 4, 5,
                    THMIDlet.digitOffsetX[digit - 1], THMIDlet.digitOffsetY[digit - 1]);
            } else {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 30 + slot * 4, SplashCanvas.splashY + 117, 4, 5,
                    THMIDlet.digitOffsetX[9], THMIDlet.digitOffsetY[9]);
            }
        }

        // Negative lives are shown as 0, and the field itself is left as it is.
        int livesToShow = lives >= 0 ? lives : 0;
        s = String.valueOf(livesToShow);
        for (slot = 0; slot < s.length(); slot++) {
            digit = s.charAt(slot);
            digit -= 48;
            if (digit >= 1 && digit <= 9) {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 85 + slot * 4, SplashCanvas.splashY + 117, 4, 5,
                    THMIDlet.digitOffsetX[digit - 1], THMIDlet.digitOffsetY[digit - 1]);
            }
            else {
                drawSprite(g, THMIDlet.numberImage,
                    SplashCanvas.splashX + 85 + slot * 4, SplashCanvas.splashY + 117, 4, 5,
                    THMIDlet.digitOffsetX[9], THMIDlet.digitOffsetY[9]);
            }
        }
    }

    private static void drawBackground(Graphics g) {
        g.drawImage(background, SplashCanvas.splashX, SplashCanvas.splashY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawOverlay(Graphics g) {
        // The board is clipped to the view. The clip is then set again because each drawSprite
        // call leaves the clip on its last sprite.
        drawBackground(g);
        g.setClip(0, 0, viewWidth, viewHeight);
        drawBoard(g);
        g.setClip(0, SplashCanvas.splashY, viewWidth, viewHeight);
        if (overlay) {
            String[] lines = new String[1];
            // The intro panel shows text resource 14 followed by the round number, or a fixed
            // label in the secret round.
            if (introPhase) {
                if (round <= 10) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(texts.getString(14));
                    sb.append(round);
                    sb.append("  ");
                    lines[0] = sb.toString();
                } else {
                    lines[0] = "Secret Level";
                }
                drawPanel(g, 0xFFFF00, 0xFFFFFF, lines, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            } else if (readyPhase) {
                lines[0] = texts.getString(15);
                drawPanel(g, 0xFFFF00, 0xFFFFFF, lines, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            } else if (resultPhase) {
                // Shows whichever lines checkRoundEnd or resolveHits last stored with setMessages.
                drawPanel(g, 0xFFFF00, 0xFFFFFF, messages,
                           Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE));
            }
        }
        // 暂停
        if (paused) {
            // Drawn after the phase panels, so the pause panel sits on top of them.
            String[] lines = new String[1];
            lines[0] = texts.getString(13);
            drawPanel(g, 0xFFFFFF, 0x8888FF, lines, smallFont);
        }
    }

    /**
     * 居中显示带边框的文本
     * @param g Graphics
     * @param textColor 字体颜色
     * @param borderColor 边框颜色
     * @param lines 显示的一行行文字，为null的行不显示
     * @param font 字体
     */
    private void drawPanel(Graphics g, int textColor, int borderColor, String[] lines, Font font) {
        // Null lines add no height and no width.
        int lineHeight = font.getHeight() + 1;
        int totalHeight = 0;
        int maxWidth = 0;
        
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                totalHeight += lineHeight;
                int w = font.stringWidth(lines[i]);
                if (w > maxWidth) {
                    maxWidth = w;
                }
            }
        }
        
        // Nothing is drawn when every line is null.
        if (totalHeight == 0) {
            return;
        }
        
        // Centres the text block. Two lines at font height 15 give lineHeight 16, totalHeight 32
        // and startY (128-32)/2 = 48.
        int startY = (viewHeight - totalHeight) / 2;
        int textCenterX = viewWidth / 2;
        
		// border
        g.setColor(borderColor);
        // The outer rectangle is 8 px wider and taller than the text and the inner black one 4 px,
        // leaving a 2 px border in borderColor.
        g.fillRoundRect((viewWidth - (maxWidth + 8)) / 2, 
             SplashCanvas.splashY + (viewHeight - (totalHeight + 8)) / 2, maxWidth + 8, totalHeight + 8, 3, 3);
		// main panel
        g.setColor(0);
        g.fillRoundRect((viewWidth - (maxWidth + 4)) / 2, 
                        SplashCanvas.splashY + (viewHeight - (totalHeight + 4)) / 2, maxWidth + 4, totalHeight + 4, 3, 3);
		// 绘制居中的多行文本
        g.setColor(textColor);
        g.setFont(font);
        
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                // Each row's position uses its array index, so a null before a later line leaves a
                // blank row.
                g.drawString(lines[i], textCenterX, SplashCanvas.splashY + startY + lineHeight * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * 在屏幕的目标区域绘制位图中的一块。
     * 先把裁剪区设为目标区域，再把整张位图偏移 (originX, originY) 绘制，只有所需的一块可见。
     * 
     * @param g
     * @param image 图片资源
     * @param x 显示于屏幕的x
     * @param y 显示于屏幕的y
     * @param width 截取区域的宽度
     * @param height 截取区域的高度
     * @param originX 截取区域在图片中的x偏移
     * @param originY 截取区域在图片中的y偏移
     */
    private static void drawSprite(Graphics g, Image image, int x, int y, int width, int height, int originX, int originY) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - originX, y - originY, Graphics.TOP | Graphics.LEFT);
    }

    // 退出游戏，返回菜单
    private void exitGame() {
        // Pausing stops the music and makes the Ticker and update sit idle before the menu is
        // shown.
        if (!paused) {
            suspend();
        }

        // Only a finished game can set newHighScore. It is set when score beats any one of the
        // three stored scores.
        if (gameOver) {
            for (int i = 0; i < 3; i++) {
                if (score > THMIDlet.scores[i]) {
                    newHighScore = true;
                    break;
                }
            }
        }

        midlet.showMenu(gameOver);
    }

    // ==================== 公共方法 ====================

    /**
     * 游戏界面渲染：
     * 背景图，面板，分数及点击分数。
     * @param g
     */
    public final void paint(Graphics g) {
        // The whole canvas is cleared first, since the layout covers only up to 200x128 from the
        // splash origin.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawOverlay(g);
    }

    public final void keyPressed(int keyCode) {
        // Checked first, so once a game over has run its 32 frames, any key stops the loop and
        // goes to the menu.
        if (exitReady) {
            exitReady = false;
            stopGame();
            exitGame();
            return;
        }

        // 功能键退出游戏
        if (keyCode == -6 || keyCode == -7 || keyCode == -11) {
            exitGame();
            return;
        }

        // A key pressed while paused only resumes the game and is not also taken as a hit.
        if (paused && isShown()) {
            resume();
            return;
        }

        if (paused || overlay || !isShown()) {
            return;
        }

        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            // KEY_NUM1 to KEY_NUM9 are consecutive codes, so the subtraction gives slots 0 to 8.
            pressed[keyCode - KEY_NUM1] = true; //数字键1-9对应九个位置。
            return;
        }
    }

    public final void run() {
        Thread current = Thread.currentThread();
        try {
            // The loop runs only while this thread is still gameThread, so stopGame, restart or
            // another startGame ends it.
            while (current == gameThread) {
                long time = System.currentTimeMillis();
                if (!paused) {
                    if (isShown()) {
                        //update game state
                        if (!started) {
                            started = true;
                        }
                        update();
                    } else if (started) {
                        // Hiding the canvas after its first shown frame pauses the game.
                        suspend();
                    }
                }

                //draw
                if (isShown()) {
                    paint(getGraphics());
                    flushGraphics();
                }

                // 帧间隔
                long spent = System.currentTimeMillis() - time;
                // Frames aim at 62 ms. If update and paint took 20 ms, the thread waits 42 ms; a
                // slower frame only yields.
                if (spent < 62) {
                    synchronized (this) {
                        // wait needs the screen's monitor. An interrupt ends the loop through the
                        // catch below.
                        this.wait(62 - spent);
                    }
                    continue;
                }

                Thread.yield();
            }
        } catch (InterruptedException ignored) { }
    }

    /**
     * 每帧更新游戏状态。
     */
    private void update() {
        // After game over, only the exit countdown runs.
        if (gameOver) {
            if (exitTicks >= 32) {
                exitReady = true;
                return;
            }
            exitTicks = exitTicks + 1;
            if (MusicPlayer.canPlay() && exitTicks == 8) {
                return;
            }
        } else if (overlay) {
            if (introPhase) {
                if (introTicks < 24) {
                    introTicks += 1;
                    return;
                }
                introPhase = false;
                readyPhase = true;
                introTicks = 0;
                return;
            } else if (readyPhase) {
                if (readyTicks < 16) {
                    readyTicks += 1; //逻辑同introTicks
                    return;
                }
                readyPhase = false;
                overlay = false;
                readyTicks = 0;
                return;
            } else if (resultPhase) {
                if (resultTicks < 40) {
                    resultTicks += 1;
                    return;
                }
                resultPhase = false;
                overlay = false;
                resultTicks = 0;
                if (advance) {
                    // advanceDifficulty must run before resetRound, because resetRound derives
                    // spawnInterval from the new timeLimit.
                    advanceDifficulty();
                    resetRound();
                }
                return;
            }
        } else {
            // Order matters: spawning and state changes come before presses are resolved, and the
            // round-end check then sees this frame's hits.
            if (spawnTick >= spawnInterval) {
                spawnWave();
                spawnTick = 0;
            } else {
                spawnTick = spawnTick + 1;
            }
            advanceStates();
            resolveHits();
            checkRoundEnd();
        }
    }

    /** 停止游戏线程 */
    public final synchronized void stopGame() {
        // The game loop sees the cleared thread field at its next check and ends.
        gameThread = null;
        music.stop();
    }

    public final void hideNotify() {
        // Called when the canvas leaves the display. Pausing here keeps the round's clock from
        // running while the canvas is hidden.
        suspend();
    }

    /**
     * 将对象转换为Canvas（当前实现返回this）
     */
    public final Canvas asCanvas() {
        return this;
    }

    private static int randomInt(int bound) {
        // The left shift followed by the unsigned right shift clears the sign bit, so the result
        // is 0 to bound-1 for a positive bound.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /** 暂停 */
    public final void suspend() {
        synchronized (this) {
            paused = true;
        }
        music.stop();
    }

    /** 恢复之前的暂停状态 */
    public final void resume() {
        synchronized (this) {
            paused = false;
        }
        music.start();
    }

    /** 开始 */
    public final synchronized void startGame() {
        // Each call creates a new thread. A loop that is already running sees gameThread change
        // and ends.
        gameThread = new Thread(this);
        gameThread.start();
        music.start();
    }

    /**
     * 设置结果消息（为null的行不显示）
     */
    private void setMessages(String line1, String line2, String line3, String line4, String line5) {
        messages[0] = line1;
        messages[1] = line2;
        messages[2] = line3;
        messages[3] = line4;
        messages[4] = line5;
    }

    /**
     * 返回游戏是否暂停
     * @return 如果暂停返回 true，否则返回 false
     */
    static boolean isPaused(GameScreen obj) {
        return obj.paused;
    }

    /**
     * 返回是否正在显示覆盖层
     * @return 如果显示覆盖层返回 true，否则返回 false
     */
    static boolean isBusy(GameScreen obj) {
        return obj.overlay;
    }

    /**
     * 返回当前关卡的时限
     */
    static int getTimeLimit(GameScreen obj) {
        return obj.timeLimit;
    }

    /**
     * 设置时间是否到了
     * @return 设置的值
     */
    static boolean setTimeUp(GameScreen obj, boolean value) {
        // Called from the Ticker thread. timeUp is volatile, so the game thread sees the change on
        // its next frame.
        obj.timeUp = value;
        return value;
    }
}
