/*
 * Lays out genre names as rounded tags that wrap across horizontally centered rows, cutting a name
 * too wide for a row down to a prefix plus "...", and draws them over a full-width background with
 * a dimmed area below the last row. Whenever the list changes or a layout pass runs,
 * generateDataMap turns the names into rows measured with the text paint, then into absolute tag
 * rectangles and baselines cached in mPositionMapData. onDraw only reads that cache and shifts the
 * tags by a clamped vertical scroll. Touches pass through a gesture detector: a show-press marks a
 * tag as pressed, a tap selects a tag and reports it to the listener or reports a tap on the
 * dimmed area, and drags change the scroll. When the cache is built from the current list, entry i
 * of the cached positions comes from mList.get(i), since each genre adds one entry in order.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;

import java.util.ArrayList;
import java.util.List;

/**
 * Category 목록을 여러 줄로 나타내 주는 view
 *
 * */
public class CategoryListView extends View {

    /**
     * Alpha for a pressed tag: 255 * 0.7 = 178.5, truncated to 178.
     */
    private final static int ALPHA_70 = (int) (255 * 0.7f);
    private final static int ALPHA_OPAQUE = 255;
    private final static String ELLIPSIS_STR = "...";

    private float mHorizontalMargin = 0.f;
    private float mVerticalMargin = 0.f;

    private float mTextHorizontalMargin = 0.f;
    private float mTextVerticalMargin = 0.f;

    private float mTextHorizontalPadding = 0.f;
    private float mTextVerticalPadding = 0.f;

    private List<MyTasteGenre> mList = new ArrayList<MyTasteGenre>();

    private Paint mBGPaint;
    private Paint mDimmedBGPaint;

    private Paint mBorderPaint;
    private Paint mTextPaint;

    private Paint mSelectedBorderPaint;
    private Paint mSelectedTextPaint;

    private PositionMapData mPositionMapData;

    /**
     * -2 matches no list position, so by default no tag is drawn as selected or pressed;
     * onTouchEvent and onSingleTapUp reset the pressed index back to it.
     */
    private int mSelectedIndex = -2;
    private int mPressedIndex = -2;

    private GestureDetectorCompat mGestureDetectorCompat;

    /**
     * Reused by onDraw for each scrolled tag rectangle, so drawing allocates no new RectF per tag.
     */
    private RectF mRectF = new RectF();

    /**
     * Sum of drag distances from onScroll; getScrollY clamps it into the scrollable range only
     * while the content is taller than the view.
     */
    private float mScrollY = 0;

    private OnCategoryClickListener mOnCategoryClickListener;

    public CategoryListView(Context context) {
        super(context);
        init();
    }

    public CategoryListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CategoryListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Class의 attribute를 초기화 해준다.
     *
     * */
    private void init() {
        mBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBGPaint.setColor(ResourceHelper.getColor(R.color.v3_com02));
        mBGPaint.setStyle(Paint.Style.FILL);

        mDimmedBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDimmedBGPaint.setColor(ResourceHelper.getColor(R.color.v3_com01_70));
        mDimmedBGPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(ResourceHelper.getColor(R.color.v3_color39));
        mBorderPaint.setStyle(Paint.Style.STROKE);

        float borderSize = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_border_size);
        mBorderPaint.setStrokeWidth(borderSize);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ResourceHelper.getColor(R.color.v3_color40));
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setTextSize(ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_size));
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mSelectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedBorderPaint.setColor(ResourceHelper.getColor(R.color.v3_com01));
        mSelectedBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSelectedBorderPaint.setStrokeWidth(borderSize);

        mSelectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedTextPaint.setColor(ResourceHelper.getColor(R.color.v3_com02));
        mSelectedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSelectedTextPaint.setTextSize(ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_size));
        mSelectedTextPaint.setTextAlign(Paint.Align.LEFT);

        mHorizontalMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_horizontal_margin);
        mVerticalMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_vertical_margin);

        // The border stroke width is added to the gaps between tags and between rows.
        mTextHorizontalMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_horizontal_margin) + borderSize;
        mTextVerticalMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_vertical_margin) + borderSize;

        mTextHorizontalPadding = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_horizontal_padding);
        mTextVerticalPadding = ResourceHelper.getDimen(R.dimen.v3_my_taste_category_list_text_vertical_padding);

        // init runs after the field initializers, so mGestureListener is already set when it is
        // passed here.
        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), mGestureListener);
        // With long press off, a held finger still ends in onSingleTapUp, which is where selection
        // happens.
        mGestureDetectorCompat.setIsLongpressEnabled(false);
    }

    /**
     * View의 Category 목록을 담고 있는 list에 값을 추가한다.
     * list가 null이거나 비어있으면 목록을 비운다.
     *
     * @param list category 목록
     *
     * */
    public void setCategoryItem(List<MyTasteGenre> list) {
        // A non-empty list is appended, not replaced, so callers must pass null or empty first to
        // reset; the position map is rebuilt right away.
        if(list == null || list.isEmpty()) {
            // Dropping the cache makes onDraw draw nothing; with an empty list the rebuild below
            // produces no rows and leaves it null.
            mList.clear();
            mPositionMapData = null;
        }
        else {
            mList.addAll(list);
        }

        // Before the first layout getWidth() is 0, so no cache is built here and onLayout builds
        // it later.
        generateDataMap();
    }

    /**
     * 선택된 Category의 index를 저장(이벤트가 발생되지는 않음)
     *
     * @param index 선택된 Category의 index
     *
     * */
    public void setSelectedIndex(int index) {
        // Only redraws; the listener is not called, and the index is not range-checked, so a value
        // past the last tag highlights nothing.
        mSelectedIndex = index;
        invalidate();
    }

    /**
     * 현재 선택된 Category의 index를 반환
     *
     * */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Category 선택 시 발생되는 이벤트 callback listener를 설정
     *
     * @param listener Category 선택 시 발생되는 이벤트 callback listener
     *
     * */
    public void setOnItemClickListener(OnCategoryClickListener listener) {
        mOnCategoryClickListener = listener;
    }

    /**
     * 그려지는 item의 좌표값(position map)을 생성하고 invalidate()해준다.
     *
     * */
    private void generateDataMap() {
        // generateDrawData returns null when the view has no usable width, and the position step
        // then leaves the cache as it was.
        DrawData drawData = generateDrawData();
        generatePositionMapData(drawData);
        invalidate();
    }

    /**
     * 현재 item을 여러 줄에 나누어 배치하고, 한 줄에 모두 표현 가능하지 않은 글자의 경우 "..."을 붙여 그려주기 위한
     * 행/글자 정보를 생성한다.
     *
     * @return 그려질 글과 좌표값 정보를 담고 있거나 반환 가능하지 않은 경우 null
     *
     * */
    private DrawData generateDrawData() {
        int viewWidth = getWidth();
        // Tags must fit between the left and right margins; for example, width 1080 with a margin
        // of 30 leaves 1020 per row.
        float availableWidth = viewWidth - (mHorizontalMargin * 2);

        if(availableWidth <= 0) {
            return null;
        }

        Rect rect = new Rect();

        List<RowData> rowDataList = new ArrayList<RowData>();

        List<TextData> list = new ArrayList<TextData>();
        float rowWidth = 0.f;
        float maxRowHeight = 0.f;
        float textTotalHeight = 0.f;

        float totalTextWidth;
        float totalWidth;

        String name;
        float nameWidth;
        int nameLength;
        float textHeight;

        for(MyTasteGenre genre : mList) {
            name = genre.name;
            nameWidth = mTextPaint.measureText(name);
            totalWidth = nameWidth + (mTextHorizontalPadding * 2);
            nameLength = name.length();
            // Height comes from the tight glyph bounds of this name, so names in one row can
            // differ in height and the row keeps the tallest.
            mTextPaint.getTextBounds(name, 0, nameLength, rect);
            textHeight = rect.height();

            // 현재줄에 추가할 수 있으면 바로 추가
            if(rowWidth + totalWidth <= availableWidth) {
                list.add(new TextData(name, nameWidth, textHeight));
                // Each added tag also adds a trailing gap, so the fit test counts the gap before
                // the next tag. With 1020 available, gap 20 and tags 400, 400 and 300 wide: 0+400
                // fits (row 420), 420+400=820 fits (row 840), 840+300=1140 does not, so the third
                // tag opens a new row.
                rowWidth += totalWidth + mTextHorizontalMargin;
                maxRowHeight = Math.max(maxRowHeight, textHeight);
            }
            // 현재줄에 추가할 수 없는 경우 새 줄에 추가
            else {
                // 아이템이 한줄도 자리를 쓰지 못하는 경우 "..."을 붙여줌
                if(totalWidth > availableWidth) {
                    // 글자수를 하나씩 줄여가면서 "..."를 추가했을 때 한 줄에 그려질 수 있도록
                    for(int i=1; i<nameLength; i++) {
                        float ellipsizedWidth = mTextPaint.measureText(name, 0, nameLength - i) + mTextPaint.measureText(ELLIPSIS_STR);

                        if(ellipsizedWidth <= availableWidth) {
                            nameWidth = ellipsizedWidth;
                            name = name.substring(0, nameLength-i) + ELLIPSIS_STR;
                            totalWidth = nameWidth + (mTextHorizontalPadding * 2);
                            break;
                        }
                    }
                }

                // 빈 줄이 아닌 경우에만 rowDataList에 추가 후 새 list를 사용
                if(!list.isEmpty()) {
                    // Total height adds only each row's tallest text; padding and gaps are added
                    // later in generatePositionMapData.
                    textTotalHeight += maxRowHeight;
                    totalTextWidth = rowWidth - mTextHorizontalMargin;
                    rowDataList.add(new RowData(list, totalTextWidth, maxRowHeight));
                }

                list = new ArrayList<TextData>();
                list.add(new TextData(name, nameWidth, textHeight));
                rowWidth = totalWidth;
                maxRowHeight = textHeight;
            }
        }

        // 빈 줄이 아닌 경우에만 rowDataList에 추가
        if(!list.isEmpty()) {
            textTotalHeight += maxRowHeight;
            totalTextWidth = rowWidth - mTextHorizontalMargin;
            rowDataList.add(new RowData(list, totalTextWidth, maxRowHeight));
        }

        // With an empty mList the result has no rows and a total height of 0.
        return new DrawData(rowDataList, textTotalHeight);
    }

    /**
     * onDraw()시 사용될 좌표값을 담고 있는 PositionMapData를 생성.
     * Layout이 변경된 시점에 호출하여 계산량을 줄여야 한다.
     *
     * @param drawData 그려질 글과 좌표값 정보를 담고 있음
     *
     * */
    private void generatePositionMapData(DrawData drawData) {
        // Either early return keeps whatever cache was built before, so the last built layout
        // stays drawn.
        if(drawData == null) {
            return;
        }

        List<RowData> rowDataList = drawData.rowDataList;

        if(rowDataList == null || rowDataList.isEmpty()) {
            return;
        }

        float textTotalHeight = drawData.textTotalHeight;

        List<PositionData> positionDataList = new ArrayList<PositionData>();

        List<TextData> list;
        float totalTextWidth;
        float maxRowHeight;

        int width = getWidth();
        int height = getHeight();

        float bgWidth = width;
        // Background height is all row heights plus two vertical paddings and one row gap between
        // each pair of rows, plus the outer margin above and below; two rows of height 40, padding
        // 10, row gap 12 and margin 30 give 80 + 20 + 12 + 60 = 172. The width spans the full
        // view, margins included.
        float bgHeight = textTotalHeight + (mTextVerticalPadding * 2 * (rowDataList.size()-1)) + (mTextVerticalMargin * (rowDataList.size()-1)) + (mVerticalMargin * 2);

        RectF bgRectF = new RectF(0, 0, bgWidth, bgHeight);

        float textX;
        float textY;

        float roundRectFLeft;
        float roundRectFTop;
        float roundRectFRight;
        float roundRectFBottom;

        String text;
        float textWidth;
        float textHeight;

        // currentY is the top of the current row's text area; each tag rectangle reaches one
        // vertical padding above it.
        float currentY = mVerticalMargin;

        // 각 줄 순회
        for(RowData rowData : rowDataList) {
            totalTextWidth = rowData.totalWidth;
            list = rowData.list;
            maxRowHeight = rowData.maxHeight;

            textX = mTextHorizontalPadding;

            // 가운데 정렬 위치 계산
            textX += (bgWidth - totalTextWidth - mTextHorizontalMargin) * 0.5f;

            // 각 row 순회
            for(TextData textDataTemp : list) {
                // A rectangle spans the text width plus padding on each side and the row's tallest
                // height plus padding above and below, so all tags in a row are equally tall.
                roundRectFLeft = textX - mTextHorizontalPadding;
                roundRectFTop = currentY - mTextVerticalPadding;
                roundRectFRight = textX + textDataTemp.width + mTextHorizontalPadding;
                roundRectFBottom = currentY + maxRowHeight + mTextVerticalPadding;

                RectF roundRectF = new RectF(roundRectFLeft, roundRectFTop, roundRectFRight, roundRectFBottom);

                // 그려질 데이터 값
                text = textDataTemp.text;
                // Measured again from the stored, possibly shortened text and used only to advance
                // to the next tag.
                textWidth = mTextPaint.measureText(text);
                textHeight = textDataTemp.height;

                // font 특성으로 인해 글자가 centering 되도록 상하 위치를 변경해줘야 한다.
                Paint.FontMetrics temp = mTextPaint.getFontMetrics();
                float strokeWidth = mBorderPaint.getStrokeWidth();

                // The baseline is the row top plus the font's ascent minus its descent (ascent is
                // negative in FontMetrics, hence abs), plus half the difference between the row
                // height widened by the border stroke and this name's own bounds height, so
                // shorter names sit lower.
                textY = currentY + Math.abs(temp.ascent) - Math.abs(temp.descent) + (((maxRowHeight + strokeWidth) - textHeight) * 0.5f);

                // data 갱신
                positionDataList.add(new PositionData(text, textX, textY, roundRectF));

                // The next tag's text starts after this text, the padding on both sides and the
                // gap.
                textX += textWidth + (mTextHorizontalPadding * 2) + mTextHorizontalMargin;
            }

            // The next row starts below this row's height, both paddings and the row gap.
            currentY += maxRowHeight + (mTextVerticalPadding * 2) + mTextVerticalMargin;
        }

        // 반투명한 dimmed background 좌표 계산
        float dimmedBgRectFLeft = 0;
        // The dimmed area starts one more row gap below where a further row would begin and runs
        // to the bottom of the view; taps inside it are reported through onReadyToDismiss.
        float dimmedBgRectFTop = currentY + mTextVerticalMargin;
        float dimmedBgRectFRight = bgWidth;
        float dimmedBgRectFBottom = height;

        RectF dimmedBgRectF = new RectF(dimmedBgRectFLeft, dimmedBgRectFTop, dimmedBgRectFRight, dimmedBgRectFBottom);

        // 객체에 완성된 data set을 저장
        mPositionMapData = new PositionMapData(bgRectF, dimmedBgRectF, positionDataList);
    }

    /**
     * View의 layout값이 변경될 때 호출되어 그려질 좌표값 data를 다시 생성한다.
     *
     * */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs on every layout pass, so a change of width re-wraps and recenters the rows.
        generateDataMap();
    }

    /**
     * 미리 갖고 있는 좌표 값으로 filter를 그려준다.
     * 만일 좌표 값이 없으면 return
     *
     * */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a layout with a usable width and at least one name has built the
        // cache.
        if(mPositionMapData == null) {
            return;
        }

        RectF bgRectF = mPositionMapData.bgRectF;

        if(bgRectF != null) {
            // The background and dimmed rectangles are drawn at fixed positions; only tags and
            // text are shifted by the scroll below.
            canvas.drawRect(bgRectF, mBGPaint);
        }

        RectF dimmedBgRectF = mPositionMapData.dimmedBgRectF;

        if(dimmedBgRectF != null) {
            canvas.drawRect(dimmedBgRectF, mDimmedBGPaint);
        }

        // 길어진 리스트를 터치로 스크롤 하기 위한 변화량
        float scrollY = getScrollY(getHeight(), bgRectF.height());

        List<PositionData> positionDataList = mPositionMapData.positionDataList;

        if(positionDataList != null) {
            int size = positionDataList.size();

            PositionData positionData;
            RectF roundRectF;
            Paint borderPaintTemp;
            Paint textPaintTemp;

            for(int i=0; i<size; i++) {
                positionData = positionDataList.get(i);

                // Alpha is set on both paints on every pass, so a tag drawn at 70% while pressed
                // returns to opaque once mPressedIndex is reset.
                borderPaintTemp = (i == mSelectedIndex) ? mSelectedBorderPaint : mBorderPaint;
                textPaintTemp = (i == mSelectedIndex) ? mSelectedTextPaint : mTextPaint;

                borderPaintTemp.setAlpha((i == mPressedIndex) ? ALPHA_70 : ALPHA_OPAQUE);
                textPaintTemp.setAlpha((i == mPressedIndex) ? ALPHA_70 : ALPHA_OPAQUE);

                roundRectF = positionData.roundRectF;

                // Cached rectangles are in content coordinates; subtracting the scroll moves them
                // up on screen.
                mRectF.set(roundRectF.left,
                        roundRectF.top - scrollY,
                        roundRectF.right,
                        roundRectF.bottom - scrollY);

                // The horizontal padding serves as the corner radius on both axes.
                canvas.drawRoundRect(
                        mRectF,
                        mTextHorizontalPadding,
                        mTextHorizontalPadding,
                        borderPaintTemp);

                canvas.drawText(
                        positionData.text,
                        positionData.textX,
                        positionData.textY - scrollY,
                        textPaintTemp);
            }
        }
    }

    /**
     * 터치에 따른 스크롤 값 계산
     *
     * @param viewHeight view의 높이
     * @param contentHeight contents의 높이
     *
     * @return 스크롤되는 높이
     * */
    private float getScrollY(float viewHeight, float contentHeight) {
        // With view 800 and content 1000, maxScroll is 200, so a stored 350 is cut to 200 and a
        // stored -40 to 0; the clamped value is written back so drags past an edge do not build
        // up. When the content fits, 0 is returned and mScrollY is left as it is.
        float scrollY = 0;

        if(contentHeight > viewHeight) {
            float maxScroll = contentHeight - viewHeight;

            if(mScrollY > maxScroll) {
                mScrollY = maxScroll;
            }
            else if(mScrollY < 0) {
                mScrollY = 0;
            }

            scrollY = mScrollY;
        }

        return scrollY;
    }

    /**
     * gesture listener
     *
     * */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // The result is discarded by onTouchEvent, which returns true itself, so the detector
            // still receives the rest of the gesture.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            float screenTouchX = e.getX();
            float screenTouchY = e.getY();

            // Nothing can be pressed until layout has produced at least one row.
            if(mPositionMapData == null) {
                return;
            }

            // Touch Y is converted to content coordinates by adding the scroll before hit testing.
            float scrollY = getScrollY(getHeight(), mPositionMapData.bgRectF.height());

            List<PositionData> positionDataList = mPositionMapData.positionDataList;

            if(positionDataList == null || positionDataList.isEmpty()) {
                return;
            }

            int size = positionDataList.size();
            PositionData positionData;

            // The first tag containing the point becomes pressed; a miss leaves the pressed index
            // unchanged.
            for(int i=0; i<size; i++) {
                positionData = positionDataList.get(i);

                if(positionData.roundRectF.contains(screenTouchX, screenTouchY + scrollY)) {
                    mPressedIndex = i;
                    invalidate();
                    return;
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float screenTouchX = e.getX();
            float screenTouchY = e.getY();

            if(mPositionMapData == null) {
                return false;
            }

            float scrollY = getScrollY(getHeight(), mPositionMapData.bgRectF.height());

            // A tap ends the pressed look whether or not it hits a tag.
            mPressedIndex = -2;

            // The dimmed area is checked before the tags, and a hit there consumes the tap without
            // changing the selection.
            RectF dimmedBgRectF = mPositionMapData.dimmedBgRectF;

            if(dimmedBgRectF != null && dimmedBgRectF.contains(screenTouchX, screenTouchY + scrollY)) {
                if(mOnCategoryClickListener != null) {
                    mOnCategoryClickListener.onReadyToDismiss();
                }

                return true;
            }

            List<PositionData> positionDataList = mPositionMapData.positionDataList;

            if(positionDataList == null || positionDataList.isEmpty()) {
                return false;
            }

            int size = positionDataList.size();
            PositionData positionData;

            // drawing에 사용되는 model list 전체를 순회하면서 touch event에 대한 rectangle을 확인
            for(int i=0; i<size; i++) {
                positionData = positionDataList.get(i);

                // The tapped tag becomes selected before the listener is told; mList.get(i) is the
                // genre this tag was built from.
                if(positionData.roundRectF.contains(screenTouchX, screenTouchY + scrollY)) {
                    mSelectedIndex = i;
                    invalidate();

                    if(mOnCategoryClickListener != null) {
                        mOnCategoryClickListener.onItemClick(mList.get(i), i);
                    }

                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous Y minus the current Y, so dragging upward grows mScrollY
            // and moves the tags up; the bound is applied later by getScrollY in onDraw.
            mScrollY += distanceY;
            invalidate();

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * 사용자 터치 event들을 gesture detector가 붙잡아서 처리
     *
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so on ACTION_UP onSingleTapUp runs before the
        // pressed index is reset below.
        mGestureDetectorCompat.onTouchEvent(event);

        int actionMasked = event.getActionMasked();

        switch (actionMasked) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Also clears the pressed look after drags and cancels, which never reach
                // onSingleTapUp.
                mPressedIndex = -2;
                invalidate();
                break;
            }
            default: {
                break;
            }
        }

        // Returning true keeps the whole gesture coming to this view, whatever the detector
        // decided.
        return true;
    }

    /**
     * 그림을 그리기 위해 필요한 위치 관련 데이터를 모아놓은 클래스
     *
     * */
    static class PositionData {
        /**
         * text may be the shortened name; textX and textY give the baseline start in content
         * coordinates, and roundRectF is the unscrolled tag rectangle.
         */
        String text;

        float textX;
        float textY;

        RectF roundRectF;

        PositionData(String text, float textX, float textY, RectF roundRectF) {
            this.text = text;

            this.textX = textX;
            this.textY = textY;

            this.roundRectF = roundRectF;
        }
    }

    /**
     * 그림을 그리기 위해 필요한 위치 관련 데이터의 리스트를 모아놓은 클래스
     *
     * */
    static class PositionMapData {
        /**
         * bgRectF is the full background, dimmedBgRectF the tap-to-dismiss area below the rows,
         * and positionDataList holds one entry per tag in list order.
         */
        RectF bgRectF;
        RectF dimmedBgRectF;

        List<PositionData> positionDataList = new ArrayList<PositionData>();

        PositionMapData(RectF bgRectF, RectF dimmedBgRectF, List<PositionData> positionDataList) {
            this.bgRectF = bgRectF;
            this.dimmedBgRectF = dimmedBgRectF;
            this.positionDataList = positionDataList;
        }
    }

    /**
     * onDraw()시 그려지는 글 하나와 그 글이 그려지기 위해 필요한 정보들을 모아놓은 클래스
     *
     * */
    static class TextData {
        String text = null;

        /**
         * width is the text width without padding; height is the tight bounds height of the text.
         */
        float width = 0;
        float height = 0;

        TextData(String text, float width, float height) {
            this.text = text;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * onDraw()시 필요한 좌표값 계산을 위한 각 줄들의 정보를 모아놓은 클래스
     *
     * */
    static class RowData {
        List<TextData> list = new ArrayList<TextData>();
        /**
         * totalWidth is the accumulated row width less one gap and is used for centering;
         * maxHeight is the tallest text in the row.
         */
        float totalWidth = 0.f;
        float maxHeight = 0.f;

        RowData(List<TextData> list, float totalWidth, float maxHeight) {
            this.list = list;
            this.totalWidth = totalWidth;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * onDraw()시 필요한 좌표값 계산에 필요한 각 줄의 정보 모아놓은 list와 Text로 인해 차지할 수 있는 최대 영역을 담고 있는 클래스
     *
     * */
    static class DrawData {
        List<RowData> rowDataList;
        /**
         * textTotalHeight sums each row's maxHeight.
         */
        float textTotalHeight = 0.f;

        DrawData(List<RowData> rowDataList, float textTotalHeight) {
            this.rowDataList = rowDataList;
            this.textTotalHeight = textTotalHeight;
        }
    }

    /**
     * Model이 선택되었을 때 발생되는 callback listener interface define
     *
     * */
    public interface OnCategoryClickListener<T extends BaseModel> {
        /**
         * Called with the tapped genre and its index after the selection has been updated.
         */
        void onItemClick(T model, int position);
        /**
         * Called when a tap lands in the dimmed area below the rows.
         */
        void onReadyToDismiss();
    }
}
