/*
 * Edits a child view's layout parameters in place. Each public setter forwards to setMarginAndSize
 * and passes NONE_PARAM for every value it does not set. That method casts the view's current
 * params to the class named by LayoutType, overwrites only the values that differ from NONE_PARAM,
 * and reapplies them with setLayoutParams. The LayoutType must match the params class the parent
 * actually assigned, or the cast throws ClassCastException. Positions are expressed as left and
 * top margins, which is how x and y reach the view.
 */
package jp.elbeza.cap.internal.misc;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

/**
 * ViewGroupのLayoutParameterの設定補助クラス
 */
public class CapLayoutUtil {
    // / enum
    /**
     * レイアウトタイプ
     *
     */
    public enum LayoutType {
        /**
         * FrameLayoutタイプ
         */
        FRAME,
        /**
         * LinearLayoutタイプ
         */
        LINEAR,
        /**
         * RelativeLayoutタイプ
         */
        RELATIVE,
        /**
         * TableLayoutタイプ
         */
        TABLE,
        /**
         * ViewGroupタイプ
         */
        VIEWGROUP
    }

    // / define
    /**
     * 引数省略を表す値
     */
    public final static int NONE_PARAM = -100000;

    // / method

    /**
     * ビューの座標を変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param x
     *            x座標
     * @param y
     *            y座標
     */
    public static void setPosition(LayoutType type, View view, int x, int y) {
        // x and y become the left and top margins; the right and bottom margins, width and height
        // keep their current values.
        setMarginAndSize(type, view, x, y, NONE_PARAM, NONE_PARAM, NONE_PARAM,
                NONE_PARAM);
    }

    /**
     * ビューのサイズを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public static void setSize(LayoutType type, View view, int width, int height) {
        // Only width and height change, and all four margins stay as they are. Width and height
        // accept the usual params constants such as MATCH_PARENT (-1) and WRAP_CONTENT (-2), since
        // only -100000 is treated as omitted.
        setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM,
                NONE_PARAM, width, height);
    }

    /**
     * ビューの幅を変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param width
     *            幅
     */
    public static void setWidth(LayoutType type, View view, int width) {
        // Height is left untouched by passing NONE_PARAM in its place.
        setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM,
                NONE_PARAM, width, NONE_PARAM);
    }

    /**
     * ビューの高さを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param height
     *            高さ
     */
    public static void setHeight(LayoutType type, View view, int height) {
        // Width is left untouched by passing NONE_PARAM in its place.
        setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM,
                NONE_PARAM, NONE_PARAM, height);
    }

    /**
     * ビューのマージンを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param leftMargin
     *            左マージン
     * @param topMargin
     *            上マージン
     * @param rightMargin
     *            右マージン
     * @param bottomMargin
     *            下マージン
     */
    public static void setMargin(LayoutType type, View view, int leftMargin,
                                 int topMargin, int rightMargin, int bottomMargin) {
        // Width and height keep their values, and so does any margin given as NONE_PARAM. For
        // example, setMargin(type, v, 10, NONE_PARAM, NONE_PARAM, NONE_PARAM) moves only the left
        // edge.
        setMarginAndSize(type, view, leftMargin, topMargin, rightMargin,
                bottomMargin, NONE_PARAM, NONE_PARAM);
    }

    /**
     * ビューのマージンを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param margin
     *            マージン
     */
    public static void setMargin(LayoutType type, View view, Rect margin) {
        // Reads the four Rect fields as margins, not as a position and size; the Rect must be
        // non-null.
        setMarginAndSize(type, view, margin.left, margin.top, margin.right,
                margin.bottom, NONE_PARAM, NONE_PARAM);
    }

    /**
     * ビューの座標とサイズを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param x
     *            x座標
     * @param y
     *            y座標
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public static void setPositionAndSize(LayoutType type, View view, int x,
                                          int y, int width, int height) {
        // Right and bottom margins are kept, so a view positioned this way keeps whatever right or
        // bottom offset it already had.
        setMarginAndSize(type, view, x, y, NONE_PARAM, NONE_PARAM, width, height);
    }

    /**
     * ビューのマージンとサイズを変更する
     *
     * @param type
     *            {@link LayoutType}
     * @param view
     *            対象ビュー
     * @param leftMargin
     *            左マージン
     * @param topMargin
     *            上マージン
     * @param rightMargin
     *            右マージン
     * @param bottomMargin
     *            下マージン
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public static void setMarginAndSize(LayoutType type, View view,
                                        int leftMargin, int topMargin, int rightMargin, int bottomMargin,
                                        int width, int height) {
        // A null view is ignored and nothing happens.
        if (view != null) {
            // A null type matches none of the branches, so the call changes nothing.
            if (type == LayoutType.LINEAR) {
                // getLayoutParams returns the params the view already holds, so they must be set
                // before this call, typically when the view is added to a parent.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

                // Each field is written only when its argument differs from the NONE_PARAM
                // sentinel, so a real value of -100000 can never be applied.
                if (leftMargin != NONE_PARAM) {
                    params.leftMargin = leftMargin;
                }
                if (topMargin != NONE_PARAM) {
                    params.topMargin = topMargin;
                }
                if (rightMargin != NONE_PARAM) {
                    params.rightMargin = rightMargin;
                }
                if (bottomMargin != NONE_PARAM) {
                    params.bottomMargin = bottomMargin;
                }
                if (width != NONE_PARAM) {
                    params.width = width;
                }
                if (height != NONE_PARAM) {
                    params.height = height;
                }
                // Passing the changed params back through setLayoutParams makes the view lay
                // itself out again; editing the fields alone does not start a new layout pass.
                view.setLayoutParams(params);
            } else if (type == LayoutType.FRAME) {
                // Same steps as the LINEAR branch, on FrameLayout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (leftMargin != NONE_PARAM) {
                    params.leftMargin = leftMargin;
                }
                if (topMargin != NONE_PARAM) {
                    params.topMargin = topMargin;
                }
                if (rightMargin != NONE_PARAM) {
                    params.rightMargin = rightMargin;
                }
                if (bottomMargin != NONE_PARAM) {
                    params.bottomMargin = bottomMargin;
                }
                if (width != NONE_PARAM) {
                    params.width = width;
                }
                if (height != NONE_PARAM) {
                    params.height = height;
                }
                view.setLayoutParams(params);
            } else if (type == LayoutType.RELATIVE) {
                // Same steps on RelativeLayout params; layout rules such as alignment stay as they
                // were.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (leftMargin != NONE_PARAM) {
                    params.leftMargin = leftMargin;
                }
                if (topMargin != NONE_PARAM) {
                    params.topMargin = topMargin;
                }
                if (rightMargin != NONE_PARAM) {
                    params.rightMargin = rightMargin;
                }
                if (bottomMargin != NONE_PARAM) {
                    params.bottomMargin = bottomMargin;
                }
                if (width != NONE_PARAM) {
                    params.width = width;
                }
                if (height != NONE_PARAM) {
                    params.height = height;
                }
                view.setLayoutParams(params);
            } else if (type == LayoutType.TABLE) {
                // Same steps on TableLayout params, for views whose parent is a TableLayout.
                TableLayout.LayoutParams params = (TableLayout.LayoutParams) view.getLayoutParams();
                if (leftMargin != NONE_PARAM) {
                    params.leftMargin = leftMargin;
                }
                if (topMargin != NONE_PARAM) {
                    params.topMargin = topMargin;
                }
                if (rightMargin != NONE_PARAM) {
                    params.rightMargin = rightMargin;
                }
                if (bottomMargin != NONE_PARAM) {
                    params.bottomMargin = bottomMargin;
                }
                if (width != NONE_PARAM) {
                    params.width = width;
                }
                if (height != NONE_PARAM) {
                    params.height = height;
                }
                view.setLayoutParams(params);
            } else if (type == LayoutType.VIEWGROUP) {
                // Plain ViewGroup.LayoutParams carry no margins, so in this branch the four margin
                // arguments are ignored and only width and height apply.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (width != NONE_PARAM) {
                    params.width = width;
                }
                if (height != NONE_PARAM) {
                    params.height = height;
                }
                view.setLayoutParams(params);
            }
        }
    }
}
