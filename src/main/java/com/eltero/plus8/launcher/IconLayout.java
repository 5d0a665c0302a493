package com.eltero.plus8.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltero.plus8.R;
import com.eltero.plus8.model.AppEntry;

/**
 * An icon in a cell: its inner wrapper holds icon_container (an AdIconView for an app, an
 * IconContainer for a folder) and the label.
 */
public class IconLayout extends RelativeLayout {
    // An icon whose drag was cut short; Home shows it again after resuming.
    public static IconLayout pendingIcon;

    public AppEntry entry;
    public Intent intent;
    public ViewGroup containerView;
    public View iconFrame;
    public int row;
    public int column;
    public int cellWidth;
    public int cellHeight;
    public int iconWidth;
    public int iconHeight;
    // The cell's height below the icon's top, less the label.
    public int iconPadding;
    public boolean active;

    private IconFragment iconFragment;
    private View innerWrapper;
    private TextView label;

    public IconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        innerWrapper = getChildAt(0);
        containerView = (ViewGroup) findViewById(R.id.icon_container);
        iconFrame = containerView;
        label = (TextView) findViewById(R.id.label);
    }

    public static void restoreIcon(IconLayout icon) {
        icon.getInnerWrapper().setVisibility(VISIBLE);
        pendingIcon = null;
    }

    public IconFragment getIconFragment() {
        return iconFragment;
    }

    public void setIconFragment(IconFragment iconFragment) {
        this.iconFragment = iconFragment;
    }

    public View getInnerWrapper() {
        return innerWrapper;
    }

    public String getPackageName() {
        return entry.packageName;
    }

    public boolean isFolder() {
        return entry.type == AppEntry.TYPE_FOLDER;
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        iconHeight = height;
        iconWidth = Home.getLayoutMetrics().getIconWidth();
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        containerView.getLayoutParams().width = iconWidth;
        containerView.getLayoutParams().height = iconWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconPadding = cellHeight - containerView.getTop() - label.getMeasuredHeight();
    }

    // Binds the entry: its label, its tags for the click and context-menu code, and its icon view.
    public void setEntry(AppEntry row) {
        entry = row;
        label.setText(row.name);
        setTag(R.string.view_package, row.packageName);
        setTag(R.string.view_appinfo, this);

        if (isFolder()) {
            containerView.addView(new IconContainer(getContext(), this));
            return;
        }
        AdIconView icon = new AdIconView(getContext());
        icon.width = icon.height = iconWidth;
        if (row.activityName != null && !"dynamicad".equals(row.packageName)) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(row.packageName, row.activityName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            icon.intent = intent;
        }
        containerView.addView(icon, iconWidth, iconWidth);
        icon.bindItem(row);
    }

    // The icon wobbles while the launcher is in edit mode.
    public void startEditing() {
        RotateAnimation wobble = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        wobble.setDuration(120);
        wobble.setRepeatCount(Animation.INFINITE);
        wobble.setRepeatMode(Animation.REVERSE);
        innerWrapper.startAnimation(wobble);
    }

    public void stopEditing() {
        innerWrapper.clearAnimation();
    }

    // A folder icon shows its current apps.
    public void refreshIcon() {
        if (isFolder())
            ((IconContainer) containerView.getChildAt(0)).refreshContents();
    }

    // Puts the icon back in its cell, or its dock slot.
    public void resetPosition() {
        innerWrapper.setVisibility(VISIBLE);
        if (iconFragment != null && iconFragment.isDock()) {
            setTranslationX(0);
            setTranslationY(0);
            return;
        }
        int margin = Home.getLayoutMetrics().getMargin(false);
        setX(column * cellWidth + margin);
        setY(row * cellHeight + margin);
    }
}
