/**
 * Tracks a player's progress through a run of stages, each needing a set number of lines, and
 * mirrors that progress onto the frame. Two slots of stage and remaining-line counters are kept:
 * index 1 follows play and is moved by advancePlayStage and advancePlayLine, while index 0 is a
 * browsing view moved by changeViewStage and changeViewLine. The reached stage and its remaining
 * lines limit how far the view may go and rise as play advances. Once the last stage is cleared,
 * reachedStage becomes STAGE_FIRST, which unlocks every stage plus the extra images beyond it.
 * Saved progress should pass checkSaveDataGeneral before setSaveDataGeneral applies it, and the
 * string, length and alpha getters turn either slot into display values.
 */
public class STTGeneral
{
    /**
     * Negative markers kept in stageNow[0] for views past the last stage, so they can never clash
     * with a stage index.
     */
    static final int LAST_IMAGE = -1;
    static final int PREMIUM = -2;

    /**
     * Commands accepted by advancePlayStage; STAGE_FIRST stored in reachedStage also means every
     * stage has been cleared.
     */
    static final int STAGE_FIRST = -1;
    static final int STAGE_SAME = -2;
    static final int STAGE_NEXT = -3;

    static final int C_STAGE_MAX = 9;
    static final int C_LINE_DEF = 15;
    static final int C_LINE_MIN = 1;
    static final int C_LINE_MAX = 99;
    
    STTFrame frame;

    int stageMax;
    /**
     * Lines needed per stage, indexed by stage; the caller's array is stored as is, not copied,
     * and must hold at least stageMax entries because later methods index it by any stage below
     * stageMax.
     */
    int[] lineMax;
    /**
     * Index 0 is the view slot and index 1 the play slot; leftLineNow counts lines still to clear,
     * so it falls from lineMax toward 0.
     */
    int[] stageNow;
    int[] leftLineNow;

    int reachedStage;
    int reachedLeftLine;

    boolean messageFlag;

    public STTGeneral( STTFrame frm )
    {
        frame = frm;

        setStageLine( 1, new int[]{C_LINE_DEF} );

        messageFlag = false;
    }

    /**
     * Resets both slots to stage 0 with its full line count, then resets reach to that same start;
     * line must have at least one element.
     */
    public void setStageLine( int stage, int[] line )
    {
        stageMax = stage;
        lineMax = line;

        stageNow = new int[2];
        leftLineNow = new int[2];
        for ( int m=0; m<2; m++ ){
            stageNow[m] = 0;
            leftLineNow[m] = lineMax[0];
        }

        //画面側に反映
        frame.setStageMenu( stageMax );
        formatReach();
    }

    public void setMessage( boolean msgF ){
        messageFlag = msgF;
    }

    public int[][] getTabDataLineSpeed()
    {
        int[][] ret = new int[2][stageMax];

        // Row 0 becomes the lineMax array itself, so writes through the result change this
        // object's line counts; row 1 stays all zeros.
        ret[0] = lineMax;

        return ret;
    }

    public boolean checkMessage(){
        return messageFlag;
    }

    public int getStageNum( int mode ){
        return stageNow[mode];
    }

    /**
     * Example with stageMax 3: (1, 10, 0) passes if lineMax[1] is at least 10, (-1, 0, 2) passes
     * as a fully cleared save, while (-1, 5, 2), (3, 0, 0) and (-2, 0, 0) all fail.
     */
    public boolean checkSaveDataGeneral( int iReachedStage, int iReachedLeftLine, int iStageNow )
    {
        //エラーチェック(数が不正でないか)
        if ( iReachedStage >= stageMax ) {
            //到達面数不正
            return false;
        } else if ( iReachedStage >= 0 ){
            if ( iStageNow > iReachedStage || iStageNow < 0 ){
                //表示面数不正
                return false;
            } else if ( iReachedLeftLine > lineMax[iReachedStage] || iReachedLeftLine < 0 ){
                //到達残ライン数不正
                return false;
            }
        } else if ( iReachedStage == STAGE_FIRST ){
            if ( iStageNow >= stageMax || iStageNow < 0 ){
                //表示面数不正
                return false;
            } else if ( iReachedLeftLine != 0 ){
                //到達残ライン数不正
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void setSaveDataGeneral( int iReachedStage, int iReachedLeftLine, int iStageNow )
    {
        // Reach is restored before advancePlayStage runs, so that call only raises reach when the
        // saved play stage lies beyond it.
        formatView();

        reachedStage = iReachedStage;
        reachedLeftLine = iReachedLeftLine;

        advancePlayStage( iStageNow );

        //画面側に反映
        if ( reachedStage >= 0 ){
            frame.setSelectableStage( reachedStage );
        } else {
            frame.setSelectableStage( stageMax-1 );
        }
    }

    public void finalizeReach()
    {
        reachedStage = STAGE_FIRST;
        reachedLeftLine = 0;

        frame.setSelectableStage( stageMax-1 );
    }

    public void formatReach()
    {
        reachedStage = 0;
        reachedLeftLine = lineMax[0];

        frame.setSelectableStage( reachedStage );
    }

    /**
     * Two newline-terminated values, matching the state finalizeReach sets.
     */
    public String getFinalizeReachData()
    {
        return STAGE_FIRST+"\n"+0+"\n";
    }

    /**
     * Example with stageMax 3: at stage 2, STAGE_NEXT wraps to 0; a plain index 5 is clamped to 2;
     * any other negative value falls back to stage 0.
     */
    public void advancePlayStage( int stageParam )
    {
        switch ( stageParam ){
            case STAGE_FIRST:
                stageNow[1] = 0;
                break;
            case STAGE_SAME:
                break;
            case STAGE_NEXT:
                if ( stageNow[1] < stageMax-1 ){
                    stageNow[1]++;
                } else {
                    stageNow[1] = 0;
                }
                break;
            default:
                if ( stageParam < 0 ){
                    stageNow[1] = 0;
                } else if ( stageParam < stageMax ){
                    stageNow[1] = stageParam;
                } else {
                    stageNow[1] = stageMax-1;
                }
                break;
        }

        // Entering a stage always refills its remaining lines, even for STAGE_SAME.
        leftLineNow[1] = lineMax[stageNow[1]];

        frame.stageChanged( stageNow[1] );

        // A cleared reach is never lowered; otherwise moving past the reached stage records that
        // stage with its full line count.
        if ( reachedStage != STAGE_FIRST ){
            if ( reachedStage < stageNow[1] ){
                reachedStage = stageNow[1];
                reachedLeftLine = leftLineNow[1];

                frame.setSelectableStage( reachedStage );
            }
        }
    }

    /**
     * Returns true when the current stage's lines run out; zero or negative additions change
     * nothing and return false.
     */
    public boolean advancePlayLine( int addition )
    {
        if ( addition <= 0 ){
            return false;
        }

        leftLineNow[1] -= addition;
        if ( leftLineNow[1] < 0 ){
            leftLineNow[1] = 0;
        }

        //ライン到達パターンをエンドレス動作に対応させるための処理
        if ( stageNow[1] == reachedStage && reachedLeftLine > leftLineNow[1] ){
            reachedLeftLine = leftLineNow[1];
        }

        if ( leftLineNow[1] == 0 ){
            // Clearing the last stage finalizes reach but leaves reachedLeftLine as it was.
            if ( stageNow[1] >= stageMax-1 ){
                reachedStage = STAGE_FIRST;
                frame.setSelectableStage( stageMax-1 );
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the view to a linear position (stage index, stageMax for LAST_IMAGE, stageMax+1 for
     * PREMIUM), shifts it, caps it at reach, then maps back. Example, stageMax 3 and fully
     * cleared: from stage 2, +1 gives LAST_IMAGE, and +1 again gives PREMIUM only if premiumFlag
     * is set.
     */
    public boolean changeViewStage( int change, boolean premiumFlag )
    {
        int tmpStage;

        if ( stageNow[0] >= 0 ){
            tmpStage = stageNow[0] + change;
        } else if ( stageNow[0] == LAST_IMAGE ){
            tmpStage = stageMax + change;
        } else if ( stageNow[0] == PREMIUM ){
            tmpStage = stageMax+1 + change;
        } else {
            return false;
        }

        if ( reachedStage >= 0 ){
            if ( tmpStage > reachedStage ){
                tmpStage = reachedStage;
            }
        } else if ( reachedStage != STAGE_FIRST ){
            return false;
        }

        if ( tmpStage < 0 ){
            tmpStage = 0;
        } else if ( tmpStage >= stageMax ){
            if ( tmpStage == stageMax ){
                tmpStage = LAST_IMAGE;
            } else if ( tmpStage > stageMax ){
                if ( premiumFlag ){
                    tmpStage = PREMIUM;
                } else {
                    tmpStage = LAST_IMAGE;
                }
            }

        }

        if ( stageNow[0] != tmpStage ){

            stageNow[0] = tmpStage;
            // Extra images have no lines, so their count is 0.
            if ( tmpStage >= 0 ){
                leftLineNow[0] = lineMax[tmpStage];
            } else {
                leftLineNow[0] = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A positive change shows more lines as cleared. Example: lineMax 15, reached stage 1 with 6
     * left, view on stage 1 at 15 left; change 20 gives -5, raised to 6 by reach.
     */
    public boolean changeViewLine( int change )
    {
        int tmpLeftLine = leftLineNow[0] - change;

        if ( reachedStage >= 0 ){
            if ( stageNow[0] < reachedStage ){
            } else if ( stageNow[0] == reachedStage ){
                if ( tmpLeftLine < reachedLeftLine ){
                    tmpLeftLine = reachedLeftLine;
                }
            } else {
                return false;
            }
        } else if ( reachedStage != STAGE_FIRST ){
            return false;
        }

        // Because the negative-stage test comes first, lineMax is only indexed below when the view
        // is on a real stage.
        if ( tmpLeftLine < 0 || stageNow[0] < 0 ){//最終画像・おまけ画像は0のまま
            tmpLeftLine = 0;
        } else if ( tmpLeftLine > lineMax[stageNow[0]] ){
            tmpLeftLine = lineMax[stageNow[0]];
        }

        if ( leftLineNow[0] != tmpLeftLine ){
            leftLineNow[0] = tmpLeftLine;

            return true;
        } else {
            return false;
        }
    }

    public void formatView()
    {
        stageNow[0] = 0;
        leftLineNow[0] = lineMax[0];
    }

    public String getStageStrData( int mainMode )
    {
        if ( stageNow[mainMode] >= 0 ){
            if ( stageNow[mainMode] < stageMax ){
                // Shown 1-based, so stage 0 of 3 reads "1/3".
                return ( 1+stageNow[mainMode] )+"/"+stageMax;
            } else {//エンドレスモードの最終画像
                return "";
            }
        } else if ( stageNow[mainMode] == LAST_IMAGE ){//最終画像モード
            return "+/"+stageMax;
        } else if ( stageNow[mainMode] == PREMIUM ){//プレミアムモード
            return "bonus";
        } else {
            return "";
        }
    }

    public String getLineStrData( int mainMode )
    {
        if ( stageNow[mainMode] >= 0 ){
            if ( stageNow[mainMode] < stageMax ){
                // Shows cleared over total: with 15 lines and 6 left it reads "9/15".
                return (lineMax[stageNow[mainMode]]-leftLineNow[mainMode])+"/"+lineMax[stageNow[mainMode]];
            } else {//エンドレスモードの最終パターン
                return "";
            }
        } else if ( stageNow[mainMode] == LAST_IMAGE ){//最終画像モード
            return "0/0";
        } else if ( stageNow[mainMode] == PREMIUM ){//プレミアムモード
            return "0/0";
        } else {
            return "";
        }
    }

    public int getLineRateLength( int len, int mainMode )
    {
        if ( stageNow[mainMode] >= 0 ){
            if ( stageNow[mainMode] < stageMax ){
                // Integer scaling that truncates: len 200, 6 left of 15 gives 1200/15 = 80.
                return len*leftLineNow[mainMode]/lineMax[stageNow[mainMode]];
            } else {//エンドレスモードの最終パターン
                return len;
            }
        } else if ( stageNow[mainMode] == LAST_IMAGE ){//最終画像モード
            return 0;
        } else if ( stageNow[mainMode] == PREMIUM ){//プレミアムモード
            return 0;
        } else {
            return len;
        }
    }

    public float getAlpha( int mainMode )
    {
        if ( stageNow[mainMode] >= 0 ){
            // 1.0 at the start of a stage, falling to 0.0 once every line is cleared.
            return (float)leftLineNow[mainMode]/lineMax[stageNow[mainMode]];
        } else {//最終画像モード以降
            return 1.0f;
        }
    }
}
