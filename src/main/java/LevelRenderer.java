/*
 * Draws one scrolling level of a game on the phone graphics API and runs the obstacle rules that
 * act while it is drawn. The constructor loads the shared images, and loadLevel must run before
 * any paint call: it reads tile heights and background tiles from a resource file and picks the
 * hard-coded obstacle and rope tables for the level and difficulty. paint draws the background,
 * then the obstacles, then ground tiles around playerColumn. paintObstacles also changes game
 * state: it moves a thrown stone, applies damage, defeats monsters by rewriting obstacle types and
 * tile heights, and handles a time pickup. All of this reads and writes fields on the shared
 * canvas, its level and its player.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image fields are static, so every instance shares them and each new instance overwrites
 * them.
 */
public class LevelRenderer {
    /**
     * Shared game state read and written here: level columns and tile heights, player position,
     * health and lives, difficulty, screen size, timers and menu commands.
     */
    public RescueCanvas canvas;

    public static Image groundImage;
    public static Image cloudImage;
    public static Image grassTopImage;
    public static Image blocksImage;
    public static Image veinImage;
    public static Image treeSmallImage;
    public static Image treeBigImage;
    public static Image lotusImage;
    public static Image whatIsItImage;
    public static Image stoneImage;
    public static Image weirdCreatureImage;
    /**
     * paintObstacles draws this for type 8 obstacles, but no code here assigns it.
     */
    public static Image goalImage;
    /**
     * Swapped by loadLevel: loaded for level 1 and cleared for any other level.
     */
    public static Image forkManHitImage;
    public static Image sandClockImage;
    public static Image frogImage;
    /**
     * Index 0 is drawn six times as a stacked column of segments; index 1 is drawn once below
     * them.
     */
    public static Image[] ropeImages = new Image[2];

    /**
     * One hitbox per vine-type obstacle (types 3, 15 and 16), rebuilt by loadLevel; only the first
     * vineCount slots are valid.
     */
    public Hitbox[] vines = new Hitbox[14];
    public byte vineCount = 0;
    /**
     * Background tile codes from the second list of the level file; paint draws ground for codes 1
     * to 3.
     */
    public byte[] tiles = new byte[70];
    /**
     * Rows of {type, column}. paintObstacles rewrites the type while playing (11 to 0, 13 to 19,
     * 18 to -1), so only calling loadLevel again restores a level.
     */
    public byte[][] obstacles;
    /**
     * Rows of {type, column}; paintRopes draws only rows whose type is 13.
     */
    public byte[][] ropes;
    public byte levelLength = 0;
    /**
     * firstColumn and lastColumn bound the ground tiles drawn each frame and are recomputed by
     * paint.
     */
    public byte firstColumn = 0;
    public byte lastColumn = 0;
    /**
     * Centre of the ground-tile window; paint draws from two columns before it to three columns
     * after it.
     */
    public byte playerColumn = 1;
    public byte fallFlag = 0;
    public byte jumpFlag = 0;
    /**
     * Set to 1 when a pass of paintObstacles meets a visible type 11 obstacle; if it is still 0 at
     * the end of the pass, the stone animation is reset.
     */
    public byte stoneActive = 0;
    /**
     * Frames spent in stone range while no stone is flying; the first throw waits for 10, and only
     * a hit on the player clears it.
     */
    public byte stoneCounter = 0;
    /**
     * 0 means no stone is flying, 1 a high arc and 2 a low arc.
     */
    public byte stoneState = 0;
    /**
     * offsetX and offsetY move the stone from its rest point beside the monster. They are separate
     * from canvas.level.offsetX, which some obstacle types use as their horizontal scroll.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Frame count of the current throw; it ends a throw at 55 and also picks the monster sprite
     * frame.
     */
    public byte animFrame = 0;
    /**
     * Column the stone is over; it starts at the monster's column and drops by one every four
     * throw frames.
     */
    public int stoneColumn = 0;
    /**
     * Y value that the stone's lower edge may not fall past; it is recomputed from the tile height
     * under stoneColumn.
     */
    public int stoneGroundY = 0;
    /**
     * Set for the frame in which a monster shows its hit sprite, and cleared right after drawing
     * it.
     */
    public byte monsterHitFlag = 0;
    /**
     * creatureFrame, creatureActive and creatureTimer run the type 13 creature's attack cycle.
     */
    public byte creatureFrame = 0;
    public byte creatureActive = 0;
    public byte creatureTimer = 0;
    /**
     * Vertical shift of the rope segments; with -15 the top segment sits at scrollBase - 35.
     */
    public int ropeDrop = -15;
    /**
     * Vertical shift of the round rope end.
     */
    public byte ropeSwing2 = 0;
    /**
     * Cloud position; paintBackground wraps cloudX by 128.
     */
    public int cloudX = 0;
    public int cloudY = 0;

    /**
     * Keeps the canvas and loads every image this class draws except the cloud, goal and fork-man
     * hit images.
     */
    public LevelRenderer(RescueCanvas canvas) {
        this.canvas = canvas;
        // A failed load jumps to the empty catch, so the failed image and every image after it
        // stay null.
        try {
            groundImage = Image.createImage("/BG1");
            grassTopImage = Image.createImage("/greenTop");
            blocksImage = Image.createImage("/blocks");
            veinImage = Image.createImage("/vein");
            treeSmallImage = Image.createImage("/Obstacles/treeSmall");
            treeBigImage = Image.createImage("/Obstacles/treeBig");
            lotusImage = Image.createImage("/lotus");
            ropeImages[0] = Image.createImage("/rope");
            ropeImages[1] = Image.createImage("/rope_round");
            whatIsItImage = Image.createImage("/enemy/what_is_it");
            stoneImage = Image.createImage("/enemy/stone");
            weirdCreatureImage = Image.createImage("/enemy/weird_creature");
            sandClockImage = Image.createImage("/sandClock");
            frogImage = Image.createImage("/frog");
        } catch (Exception e) {
        }
    }

    /**
     * Fills canvas.level.tileHeights and tiles from the level file, then sets obstacles, ropes,
     * levelLength, the fork-man image and the vine hitboxes for the level and
     * canvas.difficultyIndex.
     */
    public void loadLevel(int level) {
        // idx counts opening braces seen and section counts lists already parsed; a list is read
        // only when both match, so the first list goes to tile heights and the second to tiles.
        byte idx = 0;
        byte section = 0;
        try {
            // The level file holds two brace-delimited, comma-separated lists:
            // first the tile heights, then the background tiles.
            InputStream inStream = getClass().getResourceAsStream(
                    "/Levels/level" + level + "" + this.canvas.difficultyIndex + ".shrek");
            String token = "";
            byte[] buffer = new byte[1];
            // Reads one byte at a time and turns each into a one-character string, so each list
            // value must be a single character.
            while (inStream.read(buffer) != -1) {
                token = new String(buffer);
                // Characters outside a brace pair are skipped; a closing brace seen here is also
                // skipped.
                if (token.equals("{")) {
                    idx++;
                    continue;
                }
                if (token.equals("}")) {
                    continue;
                }
                if (idx == 1 && section == 0) {
                    byte pos = 0;
                    // Reads up to and including the closing brace, so the outer loop continues
                    // after the list.
                    while (!token.equals("}")) {
                        // A minus reads and drops the next character and stores -1, so "-1", or a
                        // minus before any other character, becomes -1.
                        if (token.equals("-")) {
                            inStream.read(buffer);
                            this.canvas.level.tileHeights[pos++] = -1;
                        } else if (!token.equals(",")) {
                            // Byte.parseByte throws on any character other than a digit, comma,
                            // minus or brace, such as a space or line break. The catch below then
                            // stops reading, keeping the values already stored.
                            this.canvas.level.tileHeights[pos++] = Byte.parseByte(token);
                        }
                        inStream.read(buffer);
                        token = new String(buffer);
                    }
                    section++;
                    continue;
                }
                // This list has no minus handling, so a minus here throws like any other
                // non-digit.
                if (idx == 2 && section == 1) {
                    byte pos = 0;
                    while (!token.equals("}")) {
                        if (!token.equals(",")) {
                            this.tiles[pos++] = Byte.parseByte(token);
                        }
                        inStream.read(buffer);
                        token = new String(buffer);
                    }
                    section++;
                    continue;
                }
            }
            // Reached only when the whole file reads without an exception.
            inStream.close();
        } catch (Exception e) {
        }
        try {
            // Level 1 has its own tables; every other level number uses the second set.
            if (level == 1) {
                if (this.canvas.difficultyIndex == 0) {
                    // Each row is {type, column}; the type selects a branch in paintObstacles and
                    // the column is multiplied by 20 for the x position.
                    obstacles = new byte[][] {
                            { 1, 14 }, { 2, 16 }, { 2, 17 }, { 15, 20 }, { 1, 23 },
                            { 2, 27 }, { 3, 41 }, { 15, 43 }, { 16, 45 },
                            { 16, 47 }, { 3, 49 }, { 7, 51 },
                            { 3, 66 }, { 16, 68 },
                            { 15, 70 }, { 16, 72 }, { 16, 74 }, { 13, 95 },
                            { 8, 116 } };
                } else if (this.canvas.difficultyIndex == 1) {
                    obstacles = new byte[][] {
                            { 1, 11 }, { 1, 14 }, { 2, 16 }, { 2, 17 }, { 15, 20 }, { 1, 23 },
                            { 2, 27 }, { 2, 30 }, { 2, 31 }, { 7, 34 }, { 15, 42 },
                            { 16, 44 }, { 16, 46 }, { 15, 49 }, { 7, 51 },
                            { 3, 67 },
                            { 15, 69 }, { 15, 72 }, { 16, 74 }, { 2, 78 }, { 7, 81 },
                            { 2, 84 }, { 13, 95 }, { 13, 110 }, { 8, 116 } };
                    ropes = new byte[][] { { 4, 3 } };
                } else {
                    obstacles = new byte[][] {
                            { 1, 11 }, { 1, 14 }, { 2, 16 }, { 2, 17 }, { 15, 20 }, { 1, 23 },
                            { 2, 27 }, { 2, 30 }, { 2, 31 }, { 7, 34 }, { 15, 42 },
                            { 16, 44 }, { 16, 46 }, { 15, 49 }, { 7, 51 },
                            { 3, 67 },
                            { 15, 69 }, { 15, 72 }, { 16, 74 }, { 2, 78 }, { 7, 81 },
                            { 2, 84 }, { 18, 84 }, { 13, 95 }, { 13, 103 }, { 13, 110 }, { 8, 116 } };
                }
                // Runs for every level-1 difficulty and sets a single rope of type 4, which
                // paintRopes does not draw.
                ropes = new byte[][] { { 4, 3 } };
                levelLength = 115;
                try {
                    // Only the level-1 tables contain type 13 obstacles, the only branch that
                    // draws this image.
                    if (forkManHitImage != null) {
                        forkManHitImage = null;
                    }
                    forkManHitImage = Image.createImage("/enemy/fork_man_hit");
                } catch (Exception e) {
                }
            } else {
                try {
                    // Levels other than 1 have no type 13 obstacle, so the image is dropped.
                    forkManHitImage = null;
                } catch (Exception e) {
                }
                if (this.canvas.difficultyIndex == 0) {
                    obstacles = new byte[][] { { 5, 12 }, { 11, 20 }, { 15, 22 }, { 7, 24 }, { 2, 28 }, { 2, 29 },
                            { 1, 30 }, { 7, 32 }, { 1, 37 }, { 2, 39 }, { 2, 40 },
                            { 5, 50 }, { 5, 51 }, { 3, 53 }, { 7, 55 }, { 15, 58 },
                            { 16, 60 }, { 15, 63 }, { 1, 68 }, { 2, 70 }, { 2, 71 },
                            { 1, 78 }, { 10, 82 }, { 10, 85 }, { 10, 88 }, { 1, 93 },
                            { 2, 95 }, { 2, 96 }, { 2, 97 }, { 16, 99 }, { 11, 110 },
                            { 8, 121 } };
                    // Rope count grows with difficulty here: one rope, then three, then five.
                    ropes = new byte[][] { { 13, 4 } };
                } else if (this.canvas.difficultyIndex == 1) {
                    obstacles = new byte[][] {
                            { 1, 8 }, { 5, 12 }, { 11, 20 }, { 15, 22 }, { 7, 24 }, { 2, 28 }, { 2, 29 },
                            { 1, 30 }, { 7, 32 }, { 1, 37 }, { 2, 39 }, { 2, 40 },
                            { 5, 50 }, { 5, 51 }, { 15, 53 }, { 7, 55 }, { 15, 58 },
                            { 15, 61 }, { 15, 63 }, { 1, 68 }, { 2, 70 }, { 2, 71 },
                            { 1, 78 }, { 10, 82 }, { 10, 85 }, { 10, 88 }, { 1, 93 },
                            { 2, 95 }, { 2, 96 }, { 2, 97 }, { 16, 99 }, { 11, 105 }, { 11, 117 },
                            { 8, 121 } };
                    ropes = new byte[][] { { 13, 4 }, { 13, 13 }, { 13, 42 } };
                } else {
                    obstacles = new byte[][] {
                            { 1, 8 }, { 5, 12 }, { 11, 20 }, { 15, 22 }, { 7, 24 }, { 2, 28 }, { 2, 29 },
                            { 1, 30 }, { 7, 32 }, { 1, 37 }, { 2, 39 }, { 2, 40 },
                            { 5, 50 }, { 5, 51 }, { 15, 53 }, { 7, 55 }, { 15, 58 },
                            { 15, 61 }, { 15, 63 }, { 1, 68 }, { 2, 70 }, { 2, 71 },
                            { 1, 78 }, { 10, 82 }, { 10, 85 }, { 10, 88 }, { 1, 93 },
                            { 2, 95 }, { 2, 96 }, { 2, 97 }, { 16, 99 }, { 11, 105 }, { 11, 117 },
                            { 8, 121 } };
                    ropes = new byte[][] { { 13, 4 }, { 13, 13 }, { 13, 31 }, { 13, 42 }, { 13, 51 } };
                }
                levelLength = 120;
            }
            // Resetting the count first makes a reload replace the hitboxes instead of appending.
            // The tables above hold at most 11 vine rows, within the 14 slots.
            this.vineCount = 0;
            for (byte i = 0; i < this.obstacles.length; i++) {
                if (this.obstacles[i][0] == 3) {
                    // The first argument is 4 + column * 20, so the type 3 vine at column 41 gives
                    // 824. Types 3, 15 and 16 differ only in the fourth argument: 90, 70 and 30.
                    this.vines[this.vineCount] = new Hitbox(
                            4 + this.obstacles[i][1] * 20, 0, 4, 90, this.canvas);
                    this.vineCount++;
                } else if (this.obstacles[i][0] == 15) {
                    this.vines[this.vineCount] = new Hitbox(
                            4 + this.obstacles[i][1] * 20, 0, 4, 70, this.canvas);
                    this.vineCount++;
                } else if (this.obstacles[i][0] == 16) {
                    this.vines[this.vineCount] = new Hitbox(
                            4 + this.obstacles[i][1] * 20, 0, 4, 30, this.canvas);
                    this.vineCount++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ground tiles are drawn after the obstacles, so they cover obstacles wherever the two
     * overlap.
     */
    public void paint(Graphics g) {
        paintBackground(g);
        paintObstacles(g);
        // With playerColumn 1 the window starts at -1, clamped to 0, and ends before 5, so columns
        // 0 to 4 are drawn.
        this.firstColumn = (byte) (this.playerColumn - 2);
        if (this.firstColumn < 0) {
            this.firstColumn = 0;
        }
        this.lastColumn = (byte) (this.playerColumn + 4);
        if (this.lastColumn > 120) {
            this.lastColumn = 120;
        }
        try {
            // Ground tiles are 40 pixels apart, twice the 20-pixel obstacle column. An index
            // outside the 70-entry tiles array throws, and the catch ends drawing for that frame.
            for (byte i = this.firstColumn; i < this.lastColumn; i++) {
                switch (this.tiles[i]) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                    case 3:
                        g.drawImage(groundImage,
                                RescueCanvas.scrollOffset + i * 40, RescueCanvas.scrollBase + 100,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws every obstacle within a few columns of the player and runs its per-frame rules: the
     * stone monster's throw and hit test (type 11), the creature's attack (type 13), defeat by
     * spell hits for both, and the sand clock pickup (type 18). Damage can end a life or the game
     * by setting RescueCanvas.screenState.
     */
    public void paintObstacles(Graphics g) {
        // Cleared here and set again by any visible type 11 obstacle, so a stone in progress
        // survives only while its thrower stays in view.
        this.stoneActive = 0;
        for (byte i = 0; i < this.obstacles.length; i++) {
            // Only columns strictly between currentSegment - 4 and currentSegment + 5 are handled;
            // at segment 20 those are columns 17 to 24.
            if (this.obstacles[i][1] > this.canvas.level.currentSegment - 4
                    && this.obstacles[i][1] < this.canvas.level.currentSegment + 5) {
                // Frog standing on two blocks with grass tops, one column apart. A defeated type
                // 11 obstacle is turned into this type.
                if (this.obstacles[i][0] == 0) {
                    g.drawImage(frogImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85 - 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5 - 20,
                            RescueCanvas.scrollBase + 85 - 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5,
                            RescueCanvas.scrollBase + 85 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // One block with a grass top.
                if (this.obstacles[i][0] == 1) {
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5,
                            RescueCanvas.scrollBase + 85 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // Two blocks stacked 15 pixels apart, with the grass top raised to match.
                if (this.obstacles[i][0] == 2) {
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85 - 15, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5,
                            RescueCanvas.scrollBase + 85 - 20, Graphics.TOP | Graphics.LEFT);
                }
                // Vine: the clip shows a 10-pixel-wide part of the first copy from scrollBase + 10
                // down, and a second copy is drawn unclipped 50 pixels higher. The clip is reset
                // to the full screen so later drawing is not cut off. This type, and types 5 to 8,
                // 15, 16 and 18, use canvas.level.offsetX for x, while the others use
                // RescueCanvas.scrollOffset.
                if (this.obstacles[i][0] == 3) {
                    g.setClip(this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 20 - 10,
                            10, veinImage.getHeight() - 10);
                    g.drawImage(veinImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase - 10, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    g.drawImage(veinImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase - 50 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // Two small trees one column apart, with their bases set from the image height.
                if (this.obstacles[i][0] == 5) {
                    g.drawImage(treeSmallImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20 - 7,
                            RescueCanvas.scrollBase + 120
                                    - treeSmallImage.getHeight() - 5,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawImage(treeSmallImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20 + 20
                                    - 7,
                            RescueCanvas.scrollBase + 120
                                    - treeSmallImage.getHeight() - 5,
                            Graphics.TOP | Graphics.LEFT);
                }
                // One small tree.
                if (this.obstacles[i][0] == 6) {
                    g.drawImage(treeSmallImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 95
                                    - treeSmallImage.getHeight() - 10,
                            Graphics.TOP | Graphics.LEFT);
                }
                // Big tree with a grass top placed at the tree's top edge.
                if (this.obstacles[i][0] == 7) {
                    g.drawImage(treeBigImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 100
                                    - treeBigImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20 - 1,
                            RescueCanvas.scrollBase + 100
                                    - treeBigImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                // Goal image with grass tops on each side.
                if (this.obstacles[i][0] == 8) {
                    g.drawImage(goalImage, this.canvas.level.offsetX + this.obstacles[i][1] * 20 - 10,
                            RescueCanvas.scrollBase + 110 - goalImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, this.canvas.level.offsetX + this.obstacles[i][1] * 20 - 20,
                            RescueCanvas.scrollBase + 100 - grassTopImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, this.canvas.level.offsetX + this.obstacles[i][1] * 20 + 10,
                            RescueCanvas.scrollBase + 100 - grassTopImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                }
                // Block with a grass top drawn 104 pixels above the block's top.
                if (this.obstacles[i][0] == 9) {
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 10,
                            RescueCanvas.scrollBase + 85 - 104, Graphics.TOP | Graphics.LEFT);
                }
                // The 40 by 21 clip shows only the top-left part of the lotus image.
                if (this.obstacles[i][0] == 10) {
                    g.setClip(RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 100 - 2, 40, 21);
                    g.drawImage(lotusImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 100 - 2, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                }
                // Stone-throwing monster standing on two blocks.
                if (this.obstacles[i][0] == 11) {
                    this.stoneActive = 1;
                    // Defeat: on one of the three columns ending at the monster (column - 2 to
                    // column), with at least 3 spell hits and facing 0. The obstacle becomes type
                    // 0 (frog on blocks), and the heights of its column and the one before become
                    // 3. The rest of this branch still runs this frame.
                    if (this.canvas.level.currentSegment >= this.obstacles[i][1] - 2
                            && this.canvas.level.currentSegment <= this.obstacles[i][1] && this.canvas.player.spellHits >= 3
                            && this.canvas.player.facing == 0) {
                        this.obstacles[i][0] = 0;
                        this.canvas.level.tileHeights[this.obstacles[i][1]] = 3;
                        this.canvas.level.tileHeights[this.obstacles[i][1] - 1] = 3;
                        this.stoneActive = 0;
                    } else if (this.canvas.level.currentSegment >= this.obstacles[i][1] - 2
                            && this.canvas.level.currentSegment <= this.obstacles[i][1] && this.canvas.player.spellHits > 0
                            && this.canvas.player.spellHits < 3 && this.canvas.player.facing == 0
                            && this.canvas.player.state == 5) {
                        this.monsterHitFlag = 1;
                    } else {
                        this.monsterHitFlag = 0;
                    }
                    // Throw range is the 13 columns before the monster; at column 20 that is
                    // segments 7 to 19.
                    if (this.canvas.level.currentSegment > this.obstacles[i][1] - 14
                            && this.canvas.level.currentSegment < this.obstacles[i][1]) {
                        // A new throw starts from the monster's column, and the wait counter grows
                        // only while no stone is flying.
                        if (this.stoneState == 0) {
                            this.stoneColumn = this.obstacles[i][1];
                            this.stoneCounter++;
                        }
                        // Once the counter reaches 10 the arc is chosen again every frame in
                        // range: a high arc if the player is more than 5 columns away, otherwise a
                        // low arc. Because the counter is cleared only on a hit, a new throw
                        // starts as soon as the last one ends.
                        if (this.stoneCounter >= 10) {
                            if (this.canvas.level.currentSegment > this.obstacles[i][1] - 14
                                    && this.canvas.level.currentSegment < this.obstacles[i][1] - 5) {
                                this.stoneState = 1;
                            } else {
                                this.stoneState = 2;
                            }
                        }
                    }
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage,
                            RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5 - 20,
                            RescueCanvas.scrollBase + 85 - 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(blocksImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(grassTopImage,
                            RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 5,
                            RescueCanvas.scrollBase + 85 - 10, Graphics.TOP | Graphics.LEFT);
                    // Thrown stone: state 1 is a high arc, state 2 a low one
                    if (this.stoneState == 1 || this.stoneState == 2) {
                        // High arc trace: frames 0 to 7 rise 2 pixels each (16 up), frames 8 to 13
                        // fall 12, then the stone falls 2 per frame until its lower edge reaches
                        // stoneGroundY. At frame 55 the throw resets. X moves 5 pixels left every
                        // frame.
                        if (this.stoneState == 1) {
                            if (this.animFrame < 4) {
                                this.offsetX -= 5;
                                this.offsetY -= 2;
                            } else if (this.animFrame >= 4 && this.animFrame < 8) {
                                this.offsetX -= 5;
                                this.offsetY -= 2;
                            } else if (this.animFrame >= 8 && this.animFrame < 14) {
                                this.offsetX -= 5;
                                this.offsetY += 2;
                            } else if (this.animFrame >= 14 && this.animFrame < 55) {
                                this.offsetX -= 5;
                                // The stone's lower edge is its top (scrollBase + 40 + offsetY)
                                // plus 25.
                                if (RescueCanvas.scrollBase + 40 + this.offsetY
                                        + 25 < this.stoneGroundY) {
                                    this.offsetY += 2;
                                }
                            } else {
                                this.stoneState = 0;
                                this.animFrame = 0;
                                this.offsetX = 0;
                                this.offsetY = 0;
                            }
                        } else {
                            // Low arc: one frame rising 4 pixels, then a fall of 4 per frame until
                            // it reaches the ground, with a reset at frame 55.
                            if (this.animFrame < 1) {
                                this.offsetX -= 5;
                                this.offsetY -= 4;
                            } else if (this.animFrame >= 1 && this.animFrame < 55) {
                                this.offsetX -= 5;
                                if (RescueCanvas.scrollBase + 40 + this.offsetY
                                        + 25 < this.stoneGroundY) {
                                    this.offsetY += 4;
                                }
                            } else {
                                this.stoneState = 0;
                                this.animFrame = 0;
                                this.offsetX = 0;
                                this.offsetY = 0;
                            }
                        }
                        // Moving 5 pixels per frame for 4 frames covers 20 pixels, one column, so
                        // stoneColumn steps left once every 4 frames to follow the stone.
                        this.animFrame++;
                        if (this.animFrame % 4 == 0) {
                            this.stoneColumn--;
                            // Ground by tile height under the stone: 0 gives scrollBase + 170, 3
                            // gives +100, 4 gives +90, 5 gives +80, 6 gives +75, and any other
                            // value, -1 included, gives +110.
                            if (this.canvas.level.tileHeights[this.stoneColumn] == 0) {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 150 + 20);
                            } else if (this.canvas.level.tileHeights[this.stoneColumn] == 3) {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 80 + 20);
                            } else if (this.canvas.level.tileHeights[this.stoneColumn] == 4) {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 70 + 20);
                            } else if (this.canvas.level.tileHeights[this.stoneColumn] == 5) {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 60 + 20);
                            } else if (this.canvas.level.tileHeights[this.stoneColumn] == 6) {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 55 + 20);
                            } else {
                                this.stoneGroundY = (RescueCanvas.scrollBase + 100 + 10);
                            }
                        }
                        // The hit test runs only when the stone is over the player's column, the
                        // player is not stepping and the player is not in state 7.
                        if (this.stoneColumn == this.canvas.level.currentSegment && !this.canvas.stepping
                                && this.canvas.player.state != 7) {
                            // scrollBase appears on both sides, so this compares the stone top (40
                            // + offsetY) with the player's 30-pixel band from startY. It hits if
                            // the top is inside the band, or if the stone's rows 10 to 15 fall
                            // inside it.
                            if ((RescueCanvas.scrollBase + 40 + this.offsetY > RescueCanvas.scrollBase
                                    + this.canvas.player.startY
                                    && RescueCanvas.scrollBase + 40 + this.offsetY < RescueCanvas.scrollBase
                                            + this.canvas.player.startY + 30)
                                    || (RescueCanvas.scrollBase + 40 + this.offsetY + 10 > RescueCanvas.scrollBase
                                            + this.canvas.player.startY + 10
                                            && RescueCanvas.scrollBase + 40 + this.offsetY + 15 < RescueCanvas.scrollBase
                                                    + this.canvas.player.startY + 30)) {
                                // A hit restarts the wait counter, costs 5 health at difficulty 0
                                // or 10 at difficulty 1 or 2, puts the player in state 6, stops a
                                // leap and ends the throw.
                                this.stoneCounter = 0;
                                if (this.canvas.difficultyIndex == 0) {
                                    this.canvas.player.health -= 5;
                                } else if (this.canvas.difficultyIndex == 1) {
                                    this.canvas.player.health -= 10;
                                } else if (this.canvas.difficultyIndex == 2) {
                                    this.canvas.player.health -= 10;
                                }
                                this.canvas.player.state = 6;
                                this.canvas.player.leaping = 0;
                                this.stoneState = 0;
                                this.animFrame = 0;
                                this.offsetX = 0;
                                this.offsetY = 0;
                                // Out of health: with lives left, screen state 20 uses a life,
                                // sends the level back to its checkpoint and stops the timer. On
                                // the last life it is screen state 27.
                                if (this.canvas.player.health <= 0) {
                                    if (this.canvas.player.lives > 1) {
                                        RescueCanvas.screenState = 20;
                                        this.canvas.player.lives--;
                                        this.canvas.level.resumeSegment = this.canvas.level.checkpoint;
                                        this.canvas.timerActive = 0;
                                    } else {
                                        RescueCanvas.screenState = 27;
                                    }
                                    // Either way, the pause command is replaced by the select
                                    // command.
                                    this.canvas.removeCommand(RescueCanvas.pauseCommand);
                                    this.canvas.addCommand(RescueCanvas.selectCommand);
                                }
                            }
                        }
                    }
                    // The hit sprite replaces the normal frame and the stone is not drawn this
                    // frame.
                    if (this.monsterHitFlag == 1) {
                        g.setClip(RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                                RescueCanvas.scrollBase + 50, 16, 33);
                        g.drawImage(whatIsItImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                                RescueCanvas.scrollBase + 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                        this.monsterHitFlag = 0;
                    } else {
                        // The 16 by 33 clip shows one 16-pixel frame of a sprite strip: the first
                        // frame for throw frames 0 and 1, and the next frame, with the image
                        // shifted 16 pixels left, after that.
                        g.setClip(RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                                RescueCanvas.scrollBase + 50, 16, 33);
                        if (this.animFrame < 2) {
                            g.drawImage(whatIsItImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20,
                                    RescueCanvas.scrollBase + 50, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(whatIsItImage,
                                    RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 16,
                                    RescueCanvas.scrollBase + 50, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                        // Drawn even with no throw, at its rest point (column * 20 + 7, scrollBase
                        // + 40), since the offsets are then 0.
                        g.drawImage(stoneImage,
                                RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 + 7 + this.offsetX,
                                RescueCanvas.scrollBase + 40 + this.offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Creature that attacks a player on its column.
                if (this.obstacles[i][0] == 13) {
                    // Defeat needs at least 3 spell hits and facing 0. The obstacle becomes type
                    // 19 (a frog), and the heights of its column and the next become 1.
                    if (this.canvas.level.currentSegment > this.obstacles[i][1] - 1
                            && this.canvas.level.currentSegment <= this.obstacles[i][1] && this.canvas.player.spellHits >= 3
                            && this.canvas.player.facing == 0) {
                        this.obstacles[i][0] = 19;
                        this.canvas.level.tileHeights[this.obstacles[i][1]] = 1;
                        this.canvas.level.tileHeights[this.obstacles[i][1] + 1] = 1;
                    } else if (this.canvas.level.currentSegment > this.obstacles[i][1] - 1
                            && this.canvas.level.currentSegment <= this.obstacles[i][1] && this.canvas.player.spellHits >= 0
                            && this.canvas.player.spellHits < 3 && this.canvas.player.facing == 0
                            && this.canvas.player.state == 5) {
                        // Fewer than 3 spell hits, facing 0 and state 5 show the fork-man hit
                        // image for this frame instead of the attack.
                        this.monsterHitFlag = 1;
                    } else {
                        this.monsterHitFlag = 0;
                    }
                    if (this.monsterHitFlag == 1) {
                        g.drawImage(forkManHitImage,
                                RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 + 20,
                                RescueCanvas.scrollBase + 65, Graphics.TOP | Graphics.LEFT);
                        this.monsterHitFlag = 0;
                    } else {
                        // Leaving the range resets the animation to frame 0, so each visit starts
                        // a fresh cycle.
                        if (this.canvas.level.currentSegment > this.obstacles[i][1] - 1
                                && this.canvas.level.currentSegment <= this.obstacles[i][1]) {
                            this.creatureActive = 1;
                        } else {
                            this.creatureActive = 0;
                            this.creatureFrame = 0;
                        }
                        if (this.creatureActive == 1) {
                            // Trace from timer 0: frame 1 at tick 0 and frame 2 at tick 5, each
                            // with a damage check. At tick 10 the frame passes 2, wraps to 1 and
                            // the timer restarts, so after the first cycle damage can land every
                            // 10 ticks.
                            if (this.creatureTimer % 5 == 0) {
                                this.creatureFrame++;
                                if (this.creatureFrame > 2) {
                                    this.creatureFrame = 1;
                                    this.creatureTimer = 0;
                                } else if (this.canvas.level.currentSegment >= this.obstacles[i][1] - 2
                                        && this.canvas.player.startY + 30 > 70) {
                                    if (this.canvas.difficultyIndex == 0) {
                                        this.canvas.player.health -= 5;
                                    } else if (this.canvas.difficultyIndex == 1) {
                                        this.canvas.player.health -= 10;
                                    } else if (this.canvas.difficultyIndex == 2) {
                                        this.canvas.player.health -= 10;
                                    }
                                    this.canvas.player.state = 6;
                                    this.canvas.player.leaping = 0;
                                    if (this.canvas.player.health <= 0) {
                                        if (this.canvas.player.lives > 1) {
                                            RescueCanvas.screenState = 20;
                                            this.canvas.player.lives--;
                                            this.canvas.timerActive = 0;
                                            this.canvas.level.resumeSegment = this.canvas.level.checkpoint;
                                        } else {
                                            RescueCanvas.screenState = 27;
                                        }
                                        this.canvas.removeCommand(RescueCanvas.pauseCommand);
                                        this.canvas.addCommand(RescueCanvas.selectCommand);
                                    }
                                }
                            }
                            this.creatureTimer++;
                        }
                        // The 46 by 34 clip and the shift of 46 * creatureFrame select one
                        // 46-pixel frame of the creature strip.
                        g.setClip(RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 + 15,
                                RescueCanvas.scrollBase + 68, 46, 34);
                        if (this.creatureFrame == 2) {
                            g.setClip(RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 + 15,
                                    RescueCanvas.scrollBase + 68, 46, 34);
                            g.drawImage(weirdCreatureImage,
                                    RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 46 * this.creatureFrame
                                            + 15,
                                    RescueCanvas.scrollBase + 68, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(weirdCreatureImage,
                                    RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 - 46 * this.creatureFrame
                                            + 15,
                                    RescueCanvas.scrollBase + 68, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    }
                }
                // Vine like type 3 but 20 pixels higher throughout.
                if (this.obstacles[i][0] == 15) {
                    g.setClip(this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 20 - 20 - 10,
                            10, veinImage.getHeight() - 10);
                    g.drawImage(veinImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase - 20 - 10, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    g.drawImage(veinImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase - 20 - 40 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // Short vine: one unclipped copy at scrollBase - 70.
                if (this.obstacles[i][0] == 16) {
                    g.drawImage(veinImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase - 60 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // Sand clock. The player collects it on its column when the band from scrollBase +
                // 50 to +70 overlaps the player's 30-pixel band.
                if (this.obstacles[i][0] == 18) {
                    g.drawImage(sandClockImage,
                            this.canvas.level.offsetX + this.obstacles[i][1] * 20,
                            RescueCanvas.scrollBase + 50, Graphics.TOP | Graphics.LEFT);
                    // Picking up the sand clock adds time
                    if (this.canvas.level.currentSegment == this.obstacles[i][1]
                            && RescueCanvas.scrollBase + 50 + 20 > RescueCanvas.scrollBase
                                    + this.canvas.player.startY
                            && RescueCanvas.scrollBase + 50 < RescueCanvas.scrollBase
                                    + this.canvas.player.startY + 30) {
                        // Type -1 matches no branch, so the clock disappears and cannot be
                        // collected twice.
                        this.canvas.timeLeft += 10;
                        this.obstacles[i][0] = -1;
                    }
                }
                // Frog left behind by a defeated type 13 creature.
                if (this.obstacles[i][0] == 19) {
                    g.drawImage(frogImage, RescueCanvas.scrollOffset + this.obstacles[i][1] * 20 + 30,
                            RescueCanvas.scrollBase + 85, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // No stone monster was in view this pass, so any stone in flight is cancelled.
        if (this.stoneActive == 0) {
            this.stoneState = 0;
            this.animFrame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    /**
     * Draws the rope rows of type 13 as a hanging column of segments with a round end; paint does
     * not call this method.
     */
    public void paintRopes(Graphics g) {
        for (byte i = 0; i < this.ropes.length; i++) {
            if (this.ropes[i][0] == 13) {
                // Six segments 23 pixels apart: with ropeDrop -15 they run from scrollBase - 35 to
                // scrollBase + 80.
                for (byte ropeIdx = 0; ropeIdx < 6; ropeIdx++) {
                    g.drawImage(ropeImages[0], RescueCanvas.scrollOffset + this.ropes[i][1] * 20 + 15,
                            RescueCanvas.scrollBase + ropeIdx * 23 + this.ropeDrop - 20, Graphics.TOP | Graphics.LEFT);
                }
                // The round end is hidden while the player is in state 7.
                if (this.canvas.player.state != 7) {
                    g.drawImage(ropeImages[1], RescueCanvas.scrollOffset + this.ropes[i][1] * 20 + 5,
                            RescueCanvas.scrollBase + 99 + this.ropeSwing2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Fills a 30-pixel band at the bottom of the screen and draws two cloud copies side by side,
     * then wraps cloudX by 128 depending on the player's facing.
     */
    public void paintBackground(Graphics g) {
        g.setColor(0, 12, 90);
        g.fillRect(0, this.canvas.screenHeight - 30, this.canvas.screenWidth, 30);
        g.drawImage(cloudImage, this.cloudX, this.cloudY - 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, this.cloudX + cloudImage.getWidth(), this.cloudY - 20, Graphics.TOP | Graphics.LEFT);
        // Facing 0 pulls cloudX back up by 128 once it reaches -128 (-130 becomes -2). Otherwise
        // it drops by 128 once it reaches 0 (3 becomes -125).
        if (this.canvas.player.facing == 0) {
            if (this.cloudX <= -128) {
                this.cloudX += 128;
            }
        } else if (this.cloudX >= 0) {
            this.cloudX -= 128;
        }
    }
}
