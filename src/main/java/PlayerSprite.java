/*
 * Draws and animates the player each frame through a state machine held in state: walking frames,
 * ground, jump, vine, drown, attack, hit reaction and hang. draw first moves the hitbox to the
 * current position and handles falling off an edge and death at ground level. It then renders the
 * active state and advances it. Walking calls autoJump to scroll the level, and the jump state
 * calls updateState for vine grabs, rising, leaping, falling and landing. Lives, facing, state,
 * position and images are static, so the constructor does not reset them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite {

    public RescueCanvas game;
    public Hitbox hitbox;

    /**
     * Decremented by the drown and hang endings, which set screenState 27 when it reaches zero or
     * below and 20 otherwise.
     */
    public static byte lives = 3;
    public static byte facing = 0; //0 = rechts, 1 = links
    public static byte state = 1; //animationsstadium
    public byte stance = 0;

    /**
     * Sprite position in screen pixels. startY + 40 is the value compared with groundY and
     * nextGroundY for falling and landing.
     */
    public static int startX = 30, startY = 60;
    /**
     * drawHud shows one pip per 5 points, so 50 gives 10 pips; at 20 or below the pips turn red.
     */
    public static byte health = 50;
    public static Image walkImage, walkFlippedImage, jumpImage, jumpFlippedImage, hangImage, lifeImage,
            climbImage,
            fightImage,
            fightFlippedImage,
            fightWalkImage,
            fightWalkFlippedImage,
            fightHurtImage,
            drownImage, drownFlippedImage, reactionImage, reactionFlippedImage,
            hurtFlippedImage,
            fight2Image,
            fight2FlippedImage;
    public byte climbSteps = 0;
    /**
     * Counts draws spent in state 6 and is reset to 0 when the reaction ends.
     */
    public static byte bounceCount = 0;
    public boolean attacking = false;
    /**
     * Walk counter; frame / 2 picks the 27-pixel walk column.
     */
    public byte frame = 1;
    /**
     * Frames spent in state 2. Values 0 and 1 without a leap pick the first jump frame, and
     * landing resets it to 0.
     */
    public byte airTime = 0;
    /**
     * 1 marks a leap that scrolls the level sideways while airborne.
     */
    public byte leaping = 0;
    public byte stunned = 0;
    public byte standing = 1;
    /**
     * When 1, walking stops only once frame is a multiple of 4.
     */
    public static byte stopRequested = 0;
    /**
     * Toggles between columns 0 and 1 of the attack-walk sheet.
     */
    public byte frameSide = 0;
    /**
     * Value 2 makes attack phases 1 and 2 use fightImage; any other value uses fight2Image.
     */
    public byte spellHits = 0;
    /**
     * Attack frame 0 to 2; reaching 3 returns to state 1.
     */
    public byte attackPhase = 0;
    /**
     * Hang counter; the hang ends at 40.
     */
    public byte animTick = 0;
    /**
     * Drown counter; 4 columns cycle, and the drown ends at 20.
     */
    public byte drownFrame = 0;
    /**
     * Set to 1 after the one-time push when walking off an edge and after the extra leap lift;
     * landing clears it.
     */
    public byte climbed = 0;
    public byte tileOffset = 0;
    public byte fallSpeed = 0;
    /**
     * Index into game.background.vines of the vine being held or last passed.
     */
    public byte currentVine = 0;
    public byte vineOffset = 0;
    /**
     * 1 while on the ground. A vine grab sets it to 0 and landing sets it back to 1. Facing left,
     * it decides whether the current or the previous vine is tested.
     */
    public byte onPlatform = 1;
    /**
     * Counts leap frames: the first 12 scroll the level and the first 3 lift the player.
     */
    public byte actionTimer = 0;

    /**
     * Loads the sprite sheets into the static image fields. An exception stops the remaining loads
     * and is swallowed. The hitbox starts at startX, startY with size 27 by 36.
     */
    public PlayerSprite(RescueCanvas gameInstance) {
        try {
            walkImage = Image.createImage("/walk");
            walkFlippedImage = Image.createImage("/walk_f");
            jumpImage = Image.createImage("/jump");
            jumpFlippedImage = Image.createImage("/jump_f");
            climbImage = Image.createImage("/Climb");
            fight2Image = Image.createImage("/fight/fight2");
            fight2FlippedImage = Image.createImage("/fight/fight2_f");
            fightImage = Image.createImage("/fight/fight");
            fightFlippedImage = Image.createImage("/fight/fight_f");
            fightWalkImage = Image.createImage("/fight/fightwalk");
            fightWalkFlippedImage = Image.createImage("/fight/fightwalk_f");
            fightHurtImage = Image.createImage("/fight_hurt");
            drownImage = Image.createImage("/drown");
            drownFlippedImage = Image.createImage("/drown_f");
            lifeImage = Image.createImage("/life");
            hangImage = Image.createImage("/hang");
            reactionImage = Image.createImage("/reaction");
            reactionFlippedImage = Image.createImage("/reaction_f");
            hurtFlippedImage = Image.createImage("/hurt_f");
        } catch (Exception e) {
        }

        game = gameInstance;
        hitbox = new Hitbox(startX, startY, 27, 36, game);
    }

    public void drawHud(Graphics g) {
        if (health <= 20) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 255, 0);
        }
        // Pips are 7 pixels apart starting at x 10; e.g. health 23 gives 23 / 5 = 4 pips.
        for (byte i = 0; i < health / 5; i++) {
            g.fillRoundRect(10 + i * 7, game.screenHeight - 9, 4, 4, 4, 4);
        }
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(lifeImage, game.screenWidth - 40, game.screenHeight - 11, g.TOP | g.LEFT);
        g.drawString(" x " + lives, game.screenWidth - 25, game.screenHeight - 7, g.TOP | g.LEFT);
        // Leaves the font as medium monospace for whatever is drawn after the HUD.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    public void draw(Graphics g) {
        // Keeps the hitbox in position minus scroll, so the vine tests in updateState use this
        // frame's position.
        hitbox.left = startX - game.scrollOffset;
        hitbox.top = startY - game.scrollBase;

        
        //Herunterfalen
        if (state == 1 && startY + 40 < game.groundY && !game.stepping) {
            // scrollBase and cloudY drop by 2 only while scrollBase is positive.
            if (	game.scrollBase > 0) {
                game.scrollBase -= 2;
                game.background.cloudY -= 2;
            }
            startY += 4;

            
            state = 2;
            airTime = 5;
            actionTimer = 13;

            // One-time sideways push: one forward scroll facing right, two backward scrolls facing
            // left. climbed = 1 prevents a repeat until landing clears it.
            if (climbed != 1) {
                if (facing == 0) {
                    game.scrollForward();
                } else {
                    game.scrollBackward();
                    game.scrollBackward();
                }
            }
            climbed = 1;
        }

        //Tod am Boden
        if (startY + 40 >= 130 && game.level.tileHeights[game.level.currentSegment] == 0 && !game.stepping && state != 4) {
            state = 4; //Tod
            
            if(game.soundFlag == 1){
				game.soundPlayer.releasePlayer();
				game.soundPlayer.playLostLifeMusic();
				}
        }


        switch (state) {
            case 0:
                // State 0 draws one fixed frame and advances no counter.
                if (attacking) {
                    g.setClip(startX - 5, startY + 5, 50, 47);
                    g.drawImage(fightWalkImage, startX - 5, startY + 5, g.TOP | g.LEFT);
                } else {
                    g.setClip(startX, startY + 5, 32, 50);
                    if (facing == 0) {
                        g.drawImage(walkImage, startX, startY + 5, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(walkFlippedImage, startX - 128, startY + 5, g.TOP | g.LEFT);
                    }
                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                break;

            case 1: //ONGROUND
                // The attack-walk sheet has 56-pixel columns chosen by frameSide. The column
                // flips, and autoJump scrolls, only while moving (standing 0).
                if (attacking) {
                    if (facing == 0) {
                        g.setClip(startX, startY + 4, 56, 37);
                        g.drawImage(fightWalkImage, startX - (frameSide * 56), startY + 4, g.TOP | g.LEFT);
                    } else {
                        g.setClip(startX - 25, startY + 4, 56, 37);
                        g.drawImage(fightWalkFlippedImage, startX - (frameSide * 56) - 25, startY + 4, g.TOP | g.LEFT);
                    }
                    if (standing == 0) {
                        autoJump();
                        if (frameSide == 1) {
                            frameSide = 0;
                        } else {
                            frameSide = 1;
                        }
                    }
                    frame++;
                } else if (standing == 0) {
                    frame++;
                    g.setClip(startX, startY + 5, 26, 36);
                    if (facing == 0) {
                        g.drawImage(walkImage, startX - 27 * (frame / 2), startY + 5, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(walkFlippedImage, startX - 27 * (4 - (frame / 2)), startY + 5, g.TOP | g.LEFT);
                    }
                    autoJump();
                    // A stop waits for frame 4 or 8, then resets frame to 0, so the next walk
                    // starts at column 0.
                    if (stopRequested == 1 && frame % 4 == 0) {
                        standing = 1;
                        stopRequested = 0;
                        frame = 0;
                    }
                    // After column 4 at frame 9, frame wraps to 1, and the next draw shows column
                    // 1.
                    if (frame >= 9) {
                        frame = 1;
                    }
                } else if (standing == 1) {
                    // Standing shows column 0 of walkImage, or column 4 (startX - 108 = 4 × 27) of
                    // the flipped sheet.
                    g.setClip(startX, startY + 5, 27, 36);
                    if (facing == 0) {
                        g.drawImage(walkImage, startX, startY + 5, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(walkFlippedImage, startX - 108, startY + 5, g.TOP | g.LEFT);
                    }
                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                break;

            case 2: // JUMP
                // Facing right, the second 26-pixel frame shows while airTime is past 1 or during
                // a leap. The flipped sheet swaps which column is used. updateState runs after
                // drawing, so its moves appear on the next frame.
                if (facing == 0) {
                    if (airTime != 0 && airTime != 1 || leaping != 0) {
                        g.setClip(startX, startY - 5, 26, 45);
                        g.drawImage(jumpImage, startX - 26, startY - 5, g.TOP | g.LEFT);
                    } else {
                        g.setClip(startX, startY - 5, 26, 45);
                        g.drawImage(jumpImage, startX, startY - 5, g.TOP | g.LEFT);
                    }
                } else {
                    if (airTime != 0 && airTime != 1 || leaping != 0) {
                        g.setClip(startX, startY - 5, 26, 45);
                        g.drawImage(jumpFlippedImage, startX, startY - 5, g.TOP | g.LEFT);
                    } else {
                        g.setClip(startX, startY - 5, 26, 45);
                        g.drawImage(jumpFlippedImage, startX - 26, startY - 5, g.TOP | g.LEFT);
                    }
                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                updateState(g);
                break;

            case 3: // ON VINE  (0 = rechts, 1 = links)
                // Without byte overflow, startX + vineOffset works out to the vine's left plus
                // scrollOffset minus 10. The byte cast wraps any gap outside -128 to 127.
                vineOffset = (byte) (game.background.vines[currentVine].left - hitbox.left - 10);

                if (facing == 0) {
                    g.setClip(startX + vineOffset, startY, 18, 39);
                    // Even and odd climbSteps pick the two 18-pixel climb columns, the same way
                    // for both facings.
                    if (climbSteps % 2 == 0) {
                        g.drawImage(climbImage, startX + vineOffset, startY, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(climbImage, startX - 18 + vineOffset, startY, g.TOP | g.LEFT);
                    }
                } else {
                    g.setClip(startX + vineOffset, startY, 18, 39);
                    if (climbSteps % 2 == 0) {
                        g.drawImage(climbImage, startX + vineOffset, startY, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(climbImage, startX - 18 + vineOffset, startY, g.TOP | g.LEFT);
                    }
                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                break;

            case 4: // DROWN
                // Drawn at a fixed y of 90 in 44-pixel columns that cycle every 4 frames.
                if (facing == 0) {
                    g.setClip(startX, 90, 44, 31);
                    g.drawImage(drownImage, startX - 44 * (drownFrame % 4), 90, g.TOP | g.LEFT);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                } else {
                    g.setClip(startX - 20, 90, 44, 31);
                    g.drawImage(drownFlippedImage, startX - 44 * (drownFrame % 4) - 20, 90, g.TOP | g.LEFT);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
                // game.reserved counts 0 to 5 and wraps.
                game.reserved++;
                if (game.reserved >= 6) {
                    game.reserved = 0;
                }
                drownFrame++;
                g.setClip(0, 0, game.screenWidth, game.screenHeight);

                // After 20 frames a life is lost, resumeSegment goes back to the checkpoint, pause
                // is swapped for select, and resetLevel runs.
                if (drownFrame >= 20) {
                    lives--;
                    game.timerActive = 0;
                    game.level.resumeSegment = game.level.checkpoint;
                    if (lives <= 0) {
                        game.screenState = 27;
                    } else {
                        game.screenState = 20;
                    }
                    game.removeCommand(game.pauseCommand);
                    game.addCommand(game.selectCommand);
                    game.resetLevel();
                }
                break;

            case 5: //ATTACK 
                // Phase 0 always uses fightImage. Draw x moves left by multiples of 70 to pick a
                // 70-pixel column; fight2Image frames are 50 pixels wide.
                if (attackPhase == 0) {
                    if (facing == 0) {
                        g.setClip(startX - 25, startY - 15, 70, 57);
                        g.drawImage(fightImage, startX - 25, startY - 15, g.TOP | g.LEFT);
                    } else {
                        g.setClip(startX - 13, startY - 18, 70, 57);
                        g.drawImage(fightFlippedImage, startX - 70 - 70 - 13, startY - 18, g.TOP | g.LEFT);
                    }
                } else if (attackPhase == 1) {
                    if (spellHits == 2) {
                        if (facing == 0) {
                            g.setClip(startX - 25, startY - 15, 70, 57);
                            g.drawImage(fightImage, startX - 70 - 25, startY - 15, g.TOP | g.LEFT);
                        } else {
                            g.setClip(startX - 7, startY - 15, 70, 57);
                            g.drawImage(fightFlippedImage, startX - 70 - 7, startY - 15, g.TOP | g.LEFT);
                        }
                    } else {
                        if (facing == 0) {
                            g.setClip(startX + 5, startY, 50, 46);
                            g.drawImage(fight2Image, startX + 5, startY - 5, g.TOP | g.LEFT);
                        } else {
                            g.setClip(startX - 20, startY - 5, 50, 46);
                            g.drawImage(fight2FlippedImage, startX - 50 - 20, startY - 5, g.TOP | g.LEFT);
                        }
                    }
                } else {
                    if (spellHits == 2) {
                        if (facing == 0) {
                            g.setClip(startX + 5, startY - 15, 70, 57);
                            g.drawImage(fightImage, startX - 70 - 70 + 5, startY - 15, g.TOP | g.LEFT);
                        } else {
                            g.setClip(startX - 43, startY - 15, 70, 57);
                            g.drawImage(fightFlippedImage, startX - 43, startY - 15, g.TOP | g.LEFT);
                        }
                    } else {
                        if (facing == 0) {
                            g.setClip(startX + 5, startY, 50, 46);
                            g.drawImage(fight2Image, startX - 50 + 5, startY - 5, g.TOP | g.LEFT);
                        } else {
                            g.setClip(startX - 22, startY - 5, 50, 46);
                            g.drawImage(fight2FlippedImage, startX - 22, startY - 5, g.TOP | g.LEFT);
                        }
                    }
                }
                // Three draws per attack, then back to the ground state.
                attackPhase++;
                if (attackPhase >= 3) {
                    state = 1;
                    attackPhase = 0;
                }

                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                break;

            case 6: //SPITZENTREFFER
                // No clip is set here, so each full reaction sheet is drawn; attacking adds the
                // hurt overlay.
                if (facing == 0) {
                    if (attacking) {
                        g.drawImage(reactionImage, startX, startY + 7 - 2, g.TOP | g.LEFT);
                        g.drawImage(fightHurtImage, startX - 25, startY + 3 - 2, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(reactionImage, startX, startY + 7 - 2, g.TOP | g.LEFT);
                    }
                } else {
                    if (attacking) {
                        g.drawImage(reactionFlippedImage, startX, startY + 7 - 2, g.TOP | g.LEFT);
                        g.drawImage(hurtFlippedImage, startX - 5, startY + 3 - 2, g.TOP | g.LEFT);
                    } else {
                        g.drawImage(reactionFlippedImage, startX, startY + 7 - 2, g.TOP | g.LEFT);
                    }
                }
                // Starting from 0, bounceCount goes 1, 2, 3 and keeps state 6, then 4 returns to
                // state 1. That is four draws in state 6, after which bounceCount and attackPhase
                // reset.
                state = (byte) (++bounceCount > 3 ? 1 : 6);
                if (state == 1) {
                    bounceCount = 0;
                    attackPhase = 0;
                }
                break;

            case 7: //HANG
                // Both branches draw the same way. animTick % 2 in the x offset picks column 0 or
                // 1 of the 36-pixel hang sheet. Position follows the rope at scrollOffset +
                // currentSegment × 20 and scrollBase + 120 + ropeDrop - 3.
                if (animTick % 2 == 0) {
                    g.setClip(game.scrollOffset + game.level.currentSegment * 20, game.scrollBase + game.background.ropeDrop + 120 - 3, 36, 36);
                    g.drawImage(hangImage, game.scrollOffset + game.level.currentSegment * 20 - (animTick % 2) * 36, game.scrollBase + 120 + game.background.ropeDrop - 3, g.TOP | g.LEFT);
                } else {
                    g.setClip(game.scrollOffset + game.level.currentSegment * 20, game.scrollBase + game.background.ropeDrop + 120 - 3, 36, 36);
                    g.drawImage(hangImage, game.scrollOffset + game.level.currentSegment * 20 - (animTick % 2) * 36, game.scrollBase + 120 + game.background.ropeDrop - 3, g.TOP | g.LEFT);
                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);

                animTick++;

                // ropeDrop falls 5 per frame while above -100, moving the hanging figure up.
                if (game.background.ropeDrop > -100) {
                    game.background.ropeDrop -= 5;
                }

                // After 40 frames a life is lost, with the same resumeSegment, screenState and
                // command changes as the drown ending.
                if (animTick >= 40) {
                    lives--;
                    game.timerActive = 0;
                    game.level.resumeSegment = game.level.checkpoint;
                    if (lives <= 0) {
                        game.screenState = 27;
                    } else {
                        game.screenState = 20;
                    }
                    game.removeCommand(game.pauseCommand);
                    game.addCommand(game.selectCommand);
                }
                break;

        }
    }

    /**
     * moveDirection 2 scrolls forward; any other value scrolls backward.
     */
    public void autoJump() {//autojump
        if (game.moveDirection == 2) {
            // When the next segment is higher, forward scrolling continues only while startX + 30
            // is left of that segment's boundary and scrollPhase is none of the listed values.
            // E.g. offsetX 0, width 20, segment 5 gives boundary 120, so startX must stay below
            // 90. Otherwise it always scrolls.
            if (game.level.tileHeights[game.level.currentSegment] < game.level.tileHeights[game.level.currentSegment + 1] && !game.stepping) {
                if (game.level.tileHeights[game.level.currentSegment] < game.level.tileHeights[game.level.currentSegment + 1]
                        && startX + 30 < game.level.offsetX + game.level.segmentWidth * (game.level.currentSegment + 1)
                        && game.scrollPhase != -1
                        && game.scrollPhase != -2
                        && game.scrollPhase != -6
                        && game.scrollPhase != -7
                        && game.scrollPhase != 5
                        && game.scrollPhase != 4
                        && game.scrollPhase != 10
                        && game.scrollPhase != 9
                        ) {
                    game.scrollForward();
                }
            } else {
                game.scrollForward();
            }
        } else {
            // Backward moves only past segment 2. Stepping down or level always scrolls, while
            // stepping up into a higher previous segment is blocked for the listed scrollPhase
            // values.
            if (game.level.currentSegment > 2) {
                if (game.level.tileHeights[game.level.currentSegment] >= game.level.tileHeights[game.level.currentSegment - 1]) {
                    game.scrollBackward();
                } else if (game.level.tileHeights[game.level.currentSegment] < game.level.tileHeights[game.level.currentSegment - 1]
                        && game.scrollPhase != 6
                        && game.scrollPhase != 7
                        && game.scrollPhase != 1
                        && game.scrollPhase != 2
                        && game.scrollPhase != -4
                        && game.scrollPhase != -5
                        && game.scrollPhase != -10
                        && game.scrollPhase != -9) {
                    game.scrollBackward();
                }
            }
        }
    }

    /**
     * Runs once per draw in state 2. It first tries to catch a vine, then applies the rise, leap
     * scrolling, the fall or the landing.
     */
    public void updateState(Graphics g) {//AB AKTUELLER POSITION GESEHEN

        //Bound
        if (currentVine < 5) {
            tileOffset = 0;
        } else {
            tileOffset = 5;
        }

        // Facing left, onPlatform 1 tests the current vine and 0 tests the previous one. The
        // previous vine is grabbed only when startX is at least its left plus scrollOffset minus
        // 25. There is no grab while airTime is 0.
        if (facing == 1 && currentVine >= 0) {// LEFT
            if (onPlatform == 1) {
                if (hitbox.overlaps(game.background.vines[currentVine]) && state != 3 && airTime != 0) {
                    state = 3;
                    actionTimer = 0;
                    onPlatform = 0;
                }
            } else {//onPlatform == 0
                if (currentVine > 0
                        && hitbox.overlaps(game.background.vines[currentVine - 1])
                        && state != 3
                        && airTime != 0) {
                    if (startX >= game.scrollOffset + game.background.vines[currentVine - 1].left - 25) {
                        state = 3;
                        currentVine--;
                        actionTimer = 0;
                        onPlatform = 0;
                    }
                }
            }
        } else if (facing == 0 && currentVine < game.background.vineCount - 1) {//RIGHT
            if (hitbox.overlaps(game.background.vines[currentVine + 1]) && state != 3 && airTime != 0) {
                state = 3;
                currentVine++;
                actionTimer = 0;
                onPlatform = 0;
            }

            if (onPlatform == 1) {
                if (currentVine >= 0 && hitbox.overlaps(game.background.vines[currentVine]) && state != 3 && airTime != 0) {
                    state = 3;
                    actionTimer = 0;
                    onPlatform = 0;
                }
            }
        }
        // After the increment, values 2 to 4 without a leap lift the player 4 pixels each, 12 in
        // total. scrollBase and cloudY rise 2 each time.
        airTime++;
        if (airTime > 1) {
            if ((airTime < 5) && (leaping == 0)) {
                game.scrollBase += 2;
                game.background.cloudY += 2;
                startY -= 4;//tatscholich gehts nach oben (hügel)
            } else {
                if (leaping == 1) {
                    // While startY + 30 is above nextGroundY and the segment is inside the level,
                    // the first 12 leap frames scroll two steps.
                    if (facing == 0) {//RIGHT
                        if (startY + 30 < game.nextGroundY && game.level.currentSegment < game.background.levelLength) {
                            if (actionTimer < 12) {
                                for (byte i = 0; i < 2; i++) {
                                    game.scrollForward();
                                }
                            }
                        }

                        if (actionTimer < 3) {
                            game.scrollBase += 2;
                            game.background.cloudY += 2;
                            startY -= 4;//tatscholich gehts nach oben (hügel)
                        }

                        actionTimer++;
                    } else {//LEFT
                        // Facing left the threshold is startY + 40, and scrolling stops at segment
                        // 2.
                        if (startY + 40 < game.nextGroundY && game.level.currentSegment > 2) {
                            if (actionTimer < 12) {
                                for (byte i = 0; i < 2; i++) {
                                    game.scrollBackward();
                                }
                            }
                        }
                        if (actionTimer < 3) {
                            game.scrollBase += 2;
                            game.background.cloudY += 2;
                            startY -= 4;//tatscholich gehts nach oben (hügel)
                        }

                        actionTimer++;
                    }
                }

                // A leap inside the level bounds gets one more 4-pixel lift, marked by climbed =
                // 1.
                if (climbed == 0 && leaping == 1 && game.level.currentSegment > 2 && game.level.currentSegment < game.background.levelLength) {
                    game.scrollBase += 2;
                    game.background.cloudY += 2;
                    startY -= 4;
                    climbed = 1;
                } else if (startY + 40 < game.groundY) {
                    if (climbSteps > 0) {
                        startY += 3;//tatscholich gehts nach unten (hügel)
                        climbSteps--;
                    } else {
                        if (game.scrollBase > 0) {
                            game.scrollBase -= 2;
                            game.background.cloudY -= 2;
                        }
                        startY += 4;//tatscholich gehts nach unten (hügel)
                    }
                } else {
                    // Landing clears the jump counters and restores the platform and standing
                    // flags.
                    state = 1;
                    airTime = 0;
                    leaping = 0;
                    climbed = 0;
                    actionTimer = 0;
                    // A segment height of -1 switches to hang state 7. startX moves to the
                    // segment's screen x minus 5, the rope rises 55 and timerActive is cleared.
                    if (game.level.tileHeights[game.level.currentSegment] == -1 && state != 2 && !game.stepping && state == 1) {
                        state = 7;
                        animTick = 0;
                        startX = game.scrollOffset + game.level.currentSegment * 20 - 5;
                        game.background.ropeDrop -= 55;
                        game.timerActive = 0;
                    }
                    onPlatform = 1;
                    standing = 1;
                    game.level.lastVine = game.player.currentVine;
                    climbSteps = 0;
                    // When groundY equals scrollBase + 100, the view snaps back: startY becomes 80
                    // and scrollBase and cloudY become 0.
                    if (game.groundY == game.scrollBase + 100) {
                        startY = 80;
                        game.scrollBase = 0;
                        game.background.cloudY = 0;
                    }
                    // Clamps startY so startY + 40 never passes groundY; e.g. groundY 120 and
                    // startY 84 gives 80.
                    if (startY + 40 > game.groundY) {
                        startY = game.groundY - 40;
                    }
                }
            }
        }
    }
}
