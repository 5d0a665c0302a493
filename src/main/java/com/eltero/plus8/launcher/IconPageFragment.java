/*
 * Shows one launcher page as a grid of icon views inside a RelativeLayout, placing each icon at
 * row = position / columnCount and column = position % columnCount, offset by the layout margin.
 * Apps are queued with addPendingApp and become icons only after the page's first global layout,
 * through serial AsyncTasks whose UI-thread half appends, attaches and positions each icon. Later
 * changes go through addIcon, removeIcon, relayoutIcons and moveIcon, which keep the icons list
 * order, each entry's position and the views in step. Opening a folder zooms and shifts the whole
 * page so the folder's container fills it, with the open folder recorded in MyApplication's
 * launcherState; closing reverses this. Edge drop zones, drag listeners and an uninstall context
 * menu connect the page to dragging and removal.
 */
package com.eltero.plus8.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.model.IconPage;
import com.eltero.plus8.launcher.drag.AutoScrollDragListener;
import com.eltero.plus8.launcher.drag.DragHandler;
import com.eltero.plus8.launcher.drag.DragListener;
import com.eltero.plus8.launcher.drag.IconClickListener;
import com.eltero.plus8.launcher.drag.IconLongClickListener;
import com.eltero.plus8.launcher.drag.PressTimerTouchListener;
import com.viewpagerindicator.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/*
   The Home activity utilizes a view pager to present fragments.  This fragment class represents each icon page.  Icons
   are added, removed or moved as needed.
 */

public final class IconPageFragment extends Fragment implements IconFragment
    {
    // Package name picked through the context menu; used by the uninstall action.
    private static String pendingPackageName = null;

    public static int idCounter = 0;

    // This contains all icons (and folders) which belong to this fragment.  All icons and folders are represented by
    // their layout views.
    public ArrayList<IconLayout> icons = new ArrayList<IconLayout>();

    // Apps queued for display on this page; they are loaded once the page has been laid out.
    public ArrayList<AppEntry> pendingApps = new ArrayList<AppEntry>();

    // Reported through isMovable().
    private boolean canMove = true;

    // Container that holds the icons and drop zones of this page.
    public RelativeLayout pageContainer;

    // The view page this fragment is associated with.
    public CustomViewPager viewPager;

    // The layout inflater we will use to create new views for this fragment.
    public LayoutInflater layoutInflater;

    // Set while a folder on this page is open.
    public boolean folderOpen = false;

    // Icon inserted at the first position once the page loads its apps.
    public IconLayout pendingIcon = null;

    // Application context captured in onAttach().
    Context appContext;
    /**
     * Edge strips created by addDropZones, each as wide as getDropZoneWidth for the current mode
     * and as tall as the page; both share one AutoScrollDragListener bound to this fragment.
     */
    public View leftDropZone;
    public View rightDropZone;

    // While a folder is open, we track the open folder container
    public IconContainer openFolderContainer = null;
    /**
     * The folder icon whose container is openFolderContainer; closeFolder uses it to show the
     * hidden neighbor again, rename the folder entry and, when animating, remove the icon.
     */
    public IconLayout openFolderLayout = null;

    // Width and height of the icon area of this page.
    public int fragmentWidth;
    /**
     * Set by updateSizes: in compact mode cell size times the column count, otherwise the full
     * layout size minus twice the margin. animateShiftDown uses both to place icons that fall
     * below the grid.
     */
    public int fragmentHeight;

    // Set when this page shows its icons in compact mode (three columns).
    public boolean compactMode = false;

    // Tracks the number of columns used to display icons.
    private int columnCount;

    public boolean initialized;

    // The fragment index represents its position relative to other fragments.
    public int fragmentIndex;

    // We're operating on a singleton object of the application.
    private MyApplication app;

    public boolean pendingAdd;
    public boolean pendingRemove;

    // Title shown above an open folder: a plain label normally, an editable field in edit mode.
    public FolderNameField folderNameEdit;
    /**
     * Both are built in onCreateView and share one layout params object; openFolder adds one of
     * them to Home.bigFolderContainer, depending on edit mode.
     */
    public TextView folderTitleView;

    /**
     * Guards ensureLoaded and loadApps so the pending list is turned into icons once per fragment
     * creation; onCreate clears it.
     */
    public boolean iconsLoaded;
    /**
     * Set by addDropZones; once set, createIcon registers each new icon for the context menu.
     */
    private boolean dropZonesVisible;


    // Creates a new page.
    public static IconPageFragment newInstance()
        {
        return new IconPageFragment();
        }

    // Adds an application to the list of pending applications to be displayed.  The pending apps are loaded by
    // loadApps() once the page has been laid out.
    public void addPendingApp(AppEntry row)
        {
        // Recreates the list if it is null, so the add below cannot fail.
        if (pendingApps == null)
            pendingApps = new ArrayList<AppEntry>();
        pendingApps.add(row);
        }

    // Adds an application to the list of applications to be displayed.
    public void addApp(AppEntry row)
        {
        // Recomputes columnCount and the page size first, since addIcon below derives row and
        // column by dividing by columnCount.
        updateSizes();
        IconLayout layout = createIcon(row);
        // Position -1 appends; relayout is off here because relayoutIcons runs once at the end.
        addIcon(layout, -1, false, true);
        positionIcon(layout);
        layout.setOnTouchListener(new PressTimerTouchListener());
        // Renumbers the whole list so positions stay consecutive; only icons whose stored position
        // differs are moved.
        relayoutIcons();


        // In rearrange mode editing is stopped and started again so the new icon picks up the
        // editing state fresh, then its image is redrawn.
        if (app.editMode == true)
            {
            layout.stopEditing();
            layout.startEditing();
            layout.refreshIcon();
            }
        }

    // Removes an application from the top-level list of icons, or from the folder given by rowToRemove.
    public void removeApp(AppEntry data, AppEntry rowToRemove)
        {
        // With no folder entry given, the app is looked up among this page's top-level icons by
        // id; only the first match is removed.
        if (rowToRemove == null)
            {
            for (int i=0; i < icons.size(); i++)
                {
                if (icons.get(i).entry.id.equals(data.id))
                    {
                    // Shrinks the icon to nothing over 200 ms; the list and view change only once
                    // the animation ends.
                    ObjectAnimator animX = ObjectAnimator.ofFloat(icons.get(i), "scaleX", 0);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(icons.get(i), "scaleY", 0);
                    AnimatorSet animSetXY = new AnimatorSet();
                    animSetXY.playTogether(animX, animY);
                    animSetXY.setDuration(200);
                    // The index is captured now and used again when the animation ends to look up
                    // the icon, so the list must keep that icon at this index in between.
                    final int index = i;
                    animSetXY.addListener(new Animator.AnimatorListener()
                        {
                        @Override
                        public void onAnimationStart(Animator animation)
                            {

                            }

                        @Override
                        public void onAnimationEnd(Animator animation)
                            {
                            removeIcon(icons.get(index), false, true);

                            // The remaining icons from the gap to the end slide back. For example,
                            // six icons with index 2 removed leave five, and moveIcon(1, 4)
                            // animates slots 4, 3 and 2. An emptied page, while a folder is open,
                            // is taken to be inside it; the folder's icon sits three parents above
                            // the open folder container. That folder is closed with animate set,
                            // which also removes its icon.
                            if (icons.size() > 0)
                                {
                                moveIcon(index - 1, icons.size() - 1);
                                }
                            else if (MyApplication.getInstance().launcherState.openFolderContainer != null)
                                {
                                IconLayout folder = (IconLayout)MyApplication.getInstance().launcherState.openFolderContainer.getParent().getParent().getParent();
                                IconFragment frag = folder.getIconFragment();
                                frag.closeFolder(true);
                                }
                            }

                        @Override
                        public void onAnimationCancel(Animator animation)
                            {
                            }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                            {
                            }
                        });
                    animSetXY.start();

                    return;
                    }
                }
            }
        else
            {
            // Otherwise rowToRemove names a folder icon on this page: its container's adapter
            // holds one fragment per folder page, and the app is removed as a top-level icon from
            // the fragment at data.pageIndex.
            for (int i=0; i<icons.size(); i++)
                {
                if (icons.get(i).entry.id.equals(rowToRemove.id))
                    {
                    // The folder's container is the first child of the icon_container view inside
                    // the icon layout.
                    ViewGroup c = (ViewGroup) icons.get(i).findViewById(R.id.icon_container);
                    IconContainer container = (IconContainer) c.getChildAt(0);
                    container.adapter.fragments.get(data.pageIndex).removeApp(data, null);
                    break;
                    }
                }
            }
        }

    // Inserts an icon at the given position (or at the end when the position is negative).
    @Override
    public void addIcon(IconLayout layout, int position, Boolean relayout, boolean makeVisible)
        {
        // In rearrange mode the icon starts editing and gets a fresh DragHandler before it joins
        // the list.
        if (MyApplication.getInstance().editMode)
            {
            layout.startEditing();
            layout.setOnDragListener(new DragHandler());
            }

        // A position past the end is clamped to the end; for example position 9 with six icons
        // inserts at 6. Only the inserted icon's position is set here; icons after it keep their
        // old numbers until relayoutIcons runs.
        if (position >= 0)
            {
            if (position > icons.size())
                position = icons.size();
            icons.add(position, layout);
            layout.entry.position = position;
            }
        else
            {
            // A negative position appends, and the entry's position becomes the new last index.
            icons.add(layout);
            layout.entry.position = icons.size() -1;
            }

        // makeVisible attaches the view to this page's container and sizes it to the current cell
        // size; without it only the list, the entry and the grid coordinates change.
        if (makeVisible)
            {
            layout.setIconFragment(this);
            pageContainer.addView(layout);
            layout.setCellSize(Home.getLayoutMetrics().getCellWidth(), Home.getLayoutMetrics().getCellHeight());
            // active records whether the fragment is currently added to its activity.
            layout.active = isAdded();
            }

        layout.entry.pageIndex = this.fragmentIndex;
        // Grid coordinates come from the position: with four columns, position 6 gives row 1,
        // column 2. columnCount must already have been set by updateSizes, or the division by zero
        // throws.
        layout.row = layout.entry.position / columnCount;
        layout.column = layout.entry.position % columnCount;

        positionIcon(layout);

        // Passing relayout renumbers every icon after the insertion.
        if (relayout) relayoutIcons();
        }

    // This is called at each point that an icon is removed from this fragment.
    @Override
    public void removeIcon(IconLayout layout, Boolean relayout, boolean isVisible)
        {
        // A layout that is not in the list leaves the list unchanged.
        this.icons.remove(layout);

        // isVisible detaches the view and clears its fragment and drag listener, so later drags no
        // longer reach it through this page.
        if (isVisible)
            {
            pageContainer.removeView(layout);
            layout.setIconFragment(null);

            layout.setOnDragListener(null);
            }

        // Without relayout the icons after the gap keep their old positions; removeApp, for one,
        // closes the gap afterwards with moveIcon.
        if (relayout) relayoutIcons();
        }

    /**
     * Each task builds one icon. loadApps queues the tasks on SERIAL_EXECUTOR, so icons are
     * appended in the order of pendingApps. Each icon is built, attached and positioned in
     * onPostExecute, on the UI thread that also changes the icon list and its views.
     */
    private class IconLoadTask extends AsyncTask<AppEntry, Void, AppEntry[]>
        {
        public IconLoadTask(Context context)
            {
            super();
            }

        @Override
        protected AppEntry[] doInBackground(AppEntry... params)
            {
            // No background work is done; the entries pass straight through to onPostExecute on
            // the UI thread.
            return params;
            }

        @Override
        protected void onPostExecute(AppEntry[] params)
            {
            finishIcon(buildIcon(params));
            }

        protected IconLayout buildIcon(AppEntry... params)
            {
            // Only the first entry is used; loadApps passes exactly one per task.
            AppEntry row = params[0];

            IconLayout layout = createIcon(row);
            // Appends directly rather than through addIcon, so no edit-mode setup happens here;
            // finishIcon does that after the view is attached.
            icons.add(layout);
            layout.entry.position = icons.size() -1;
            layout.setIconFragment(IconPageFragment.this);
            layout.setCellSize(Home.getLayoutMetrics().getCellWidth(), Home.getLayoutMetrics().getCellHeight());

            layout.entry.pageIndex = fragmentIndex;
            layout.row = layout.entry.position / columnCount;
            layout.column = layout.entry.position % columnCount;
            return layout;
            }

        protected void finishIcon(IconLayout layout)
            {
            pageContainer.addView(layout);

            try
                {
                // Entries with the package name dynamicad get an ad view in place of an app icon.
                // An exception anywhere in this setup is caught and ignored, and the positioning
                // steps below still run.
                if (layout.entry.packageName.equals("dynamicad"))
                    {
                    AdIconView adView;

                    int width = layout.cellWidth;
                    int height = layout.cellHeight;

                    int iconWidthPixels = (int)getResources().getDimension(R.dimen.launcher_app_icon_width);
                    // The ad image side is the smallest of the icon width dimension, the cell
                    // width and the cell height; for example 96, 120 and 140 pixels give 96.
                    int max = Math.min(iconWidthPixels, Math.min(width, height));

                    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
                    Bitmap out = image;
                    // The mask bitmap is rescaled only when its size differs from that side; the
                    // unscaled source is then recycled, since only the scaled copy is passed on.
                    if (max != image.getWidth() || max != image.getHeight())
                        {
                        out = Bitmap.createScaledBitmap(image, max, max, true);
                        image.recycle();
                        }
                    TextView label = (TextView)layout.findViewById(R.id.label);

                    label.setText("loading...");

                    ViewGroup c = (ViewGroup) layout.findViewById(R.id.icon_container);
                    // The icon container's first child is cast to AdIconView; if it is another
                    // kind of view the cast throws and the catch skips the rest.
                    adView = (AdIconView)c.getChildAt(0);

                    adView.loadAd(appContext, max, max, out);
                    }
                }
            catch (Exception ex)
                {
                }

            // Uses the row and column that buildIcon computed from the appended position.
            positionIcon(layout);

            layout.setOnTouchListener(new PressTimerTouchListener());

            // In rearrange mode the new icon is redrawn and shows its editing state at once.
            if (MyApplication.getInstance().editMode == true)
                {
                layout.refreshIcon();
                layout.startEditing();
                }
            }
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        // Each newly created fragment starts with no icons loaded, so its first layout triggers
        // loadApps.
        iconsLoaded = false;
        pendingAdd = false;
        pendingRemove = false;
        // The application object is needed later by createIcon, addApp and folder handling.
        app = (MyApplication) getActivity().getApplication();

        this.initialized = false;
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
        {

        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // The container is cast to CustomViewPager; the page must be hosted by one, since
        // isDragTarget and startIconDrag read viewPager later.
        viewPager = (CustomViewPager) container;

        pageContainer = new RelativeLayout(container.getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Neither the pager nor the page clips its children, so icons moved or scaled past the
        // page edge stay visible.
        viewPager.setClipChildren(false);
        pageContainer.setLayoutParams(p);

        pageContainer.setClipChildren(false);
        this.layoutInflater = inflater;


        // Invisible views along the left and right edges that react to drags.
        addDropZones();

        // Drops on the page itself are handled by this listener.
        pageContainer.setOnDragListener(new DragListener());
        // The fragment is stored as the page view's tag, so code holding only the view can reach
        // it.
        pageContainer.setTag(this);


        // Once the page has been laid out, load all pending apps (delayed when the page is not the current one).
        ViewTreeObserver vto = pageContainer.getViewTreeObserver();
        // The listener is added only while the observer is alive.
        if (vto.isAlive())
            {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                @Override
                public void onGlobalLayout()
                    {
                    Handler waitForShowHandler = new Handler();
                    Runnable waitForShowRunnable = new Runnable()
                        {
                        @Override
                        public void run()
                            {
                            ensureLoaded();
                            }
                        };

                    // The current page outside compact mode, and any compact page, load at once;
                    // other pages wait 500 ms. The iconsLoaded flag in ensureLoaded makes any
                    // repeated call do nothing.
                    if (Home.pager.getCurrentItem() == fragmentIndex && !compactMode)
                        {
                        ensureLoaded();
                        }
                    else
                        {
                        if (compactMode)
                            ensureLoaded();
                        else
                            waitForShowHandler.postDelayed(waitForShowRunnable, 500);
                        }

                    // layout has happened here
                    pageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }

        // Both title views start with a placeholder built from the page index; openFolder replaces
        // it with the folder name.
        folderTitleView = new TextView(container.getContext());
        folderNameEdit = new FolderNameField(container.getContext());

        folderTitleView.setText("thisisfolder" + fragmentIndex);
        folderTitleView.setTextColor(Color.WHITE);
        folderTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42.0f);

        folderNameEdit.setText("thisisfolder" + fragmentIndex);
        folderNameEdit.setTextColor(Color.WHITE);
        folderNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42.0f);

        // One params object serves both views: full width, centered horizontally, with a 10 pixel
        // top margin.
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        folderNameEdit.setGravity(Gravity.CENTER_HORIZONTAL);
        folderTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtParams.setMargins(0, 10, 0, 0);
        folderTitleView.setLayoutParams(txtParams);
        folderNameEdit.setLayoutParams(txtParams);

        // Focusing the field selects all its text, so typing replaces the whole name.
        folderNameEdit.setSelectAllOnFocus(true);

        InputFilter[] filterArray = new InputFilter[1];
        // Folder names are limited to 11 characters as typed.
        filterArray[0] = new InputFilter.LengthFilter(11);
        folderNameEdit.setFilters(filterArray);

        folderNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
                {
                // Toggling focusability drops the focus from the field.
                textView.setFocusable(false);
                textView.setFocusableInTouchMode(false);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                // Returning false leaves the editor action's default handling in place.
                return false;
                }
            });

        folderNameEdit.setSingleLine(true);

        // FolderNameField ignores the event and returns false.
        folderNameEdit.onDragEvent(null);

        // The page container becomes the fragment's root view.
        return pageContainer;
        }

    public void ensureLoaded()
        {
        // Runs only until the icons have been loaded once.
        if (!iconsLoaded)
            {
            loadApps();

            // When Home reports a package change, the page is renumbered and its edit-mode state
            // refreshed. The icon tasks queued by loadApps finish later, so this pass covers only
            // icons already in the list, such as pendingIcon.
            if (Home.packageChanged == true)
                {
                relayoutIcons();
                refreshIconState();
                }
            iconsLoaded = true;
            }
        }

    public void loadApps()
        {
        if (!iconsLoaded)
            {
            // Sizes and columnCount are computed before any task runs, since buildIcon divides by
            // columnCount.
            updateSizes();
            // One task per pending app, all on the serial executor, so icons are appended in list
            // order.
            for (int i=0; i<pendingApps.size(); i++)
                {
                AppEntry row = pendingApps.get(i);

                IconLoadTask iconLoadTask = new IconLoadTask(appContext);
                iconLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
                }

                // pendingIcon is inserted at position 0 right away; the tasks' onPostExecute calls
                // run later on the UI thread, so their icons are appended after it.
                if (pendingIcon != null)
                {
                addIcon(pendingIcon, 0, false, true);
                pendingIcon = null;
                }

            iconsLoaded = true;
            }
        }

    public void updateSizes()
        {
        // In compact mode the page has three columns and is exactly that many cells wide and high,
        // so cells of 80 by 100 give 240 by 300; otherwise it is the full layout size minus the
        // margin on both sides, so 1080 wide with margin 20 gives 1040.
        int margin = Home.getLayoutMetrics().getMargin(false);
        // Must run before the size lines, which read columnCount through getFragmentSize.
        columnCount = compactMode ? 3 : 4;

        fragmentWidth = compactMode ? Home.getLayoutMetrics().getCellWidth() * getFragmentSize() : Home.getLayoutMetrics().getWidth() - margin * 2;
        fragmentHeight = compactMode ? Home.getLayoutMetrics().getCellHeight() * getFragmentSize() : Home.getLayoutMetrics().getHeight() - margin * 2;
        }

    public IconLayout createIcon(AppEntry row)
        {
        // Each folder icon created raises the shared folder count, which createFolder reads to
        // number new folders.
        if (row.type == AppEntry.TYPE_FOLDER)
            app.launcherState.folderCount++;

        // Inflated with the pager as parent for layout params but not attached; addIcon or
        // finishIcon later attaches it to the page container.
        IconLayout layout = (IconLayout) layoutInflater.inflate(R.layout.applicationnew, viewPager, false);
        layout.setCellSize(Home.getLayoutMetrics().getCellWidth(), Home.getLayoutMetrics().getCellHeight());
        layout.setIconFragment(this);
        layout.active = isAdded();
        layout.setEntry(row);
        layout.setOnLongClickListener(new IconLongClickListener(this));
        layout.setOnClickListener(new IconClickListener(this));
        layout.setOnDragListener(new DragHandler());

        // Once drop zones exist, which addDropZones sets up during onCreateView, every new icon is
        // registered for the uninstall context menu.
        if (this.dropZonesVisible)
            {
            registerForContextMenu(layout);
            }
        return layout;
        }

    @Override
    public boolean isCompactMode()
        {
        return compactMode;
        }

    // Renumbers the icons by their order in the list and repositions those whose position changed.
    public void relayoutIcons()
        {
        // Positions are reassigned 0, 1, 2 and so on in list order. For example, after the icon at
        // index 1 is removed from four, the icons now at 1 and 2 get positions 1 and 2 and are
        // moved, while index 0 is untouched. Moved icons are also made visible again.
        int position = 0;
        for (int i=0; i<icons.size(); i++)
            {
            IconLayout appLayout = icons.get(i);
            if (appLayout.entry.position != position)
                {
                appLayout.entry.position = position;
                appLayout.row = appLayout.entry.position / columnCount;
                appLayout.column = appLayout.entry.position % columnCount;
                appLayout.setVisibility(View.VISIBLE);
                positionIcon(appLayout);
                }

            position++;
            }
        }

    // Animates the icon at the target position and the icons between the two positions into their new places.  Each
    // following icon is started with a short delay so the icons move one after another.
    @Override
    public void moveIcon(final int from, final int to)
        {
        // A target past the last index does nothing.
        if (to > icons.size() - 1) return;
        // The icon now at index to is placed in grid slot to; the direction decides which
        // neighbors follow.
        final IconLayout toLayout = icons.get(to);

        toLayout.entry.position = to;
        toLayout.row = toLayout.entry.position / columnCount;
        toLayout.column = toLayout.entry.position % columnCount;

        // A target before the source starts a chain walking forward from to toward from; otherwise
        // the chain walks backward from to toward from.
        if (to < from)
            {
            animateShiftUp(toLayout, toLayout.row, toLayout.column, from, to);
            }
        else
            {
            animateShiftDown(toLayout, toLayout.row, toLayout.column, to, from);
            }
        }

    /**
     * The icon goes to the target row and column, the same place
     * positionIcon would give it: column * cellWidth + margin, row * cellHeight + margin.
     */
    private void animateShiftUp(final View toLayout, int row, int column, final int from, final int to)
        {
        IconLayout appLayout = (IconLayout)toLayout;
        int margin = Home.getLayoutMetrics().getMargin(false);
        int x = appLayout.cellWidth * column + margin; // add back in the margins
        int y = appLayout.cellHeight * row + margin;

        ObjectAnimator animX = ObjectAnimator.ofFloat(toLayout, "x", x);
        ObjectAnimator animY = ObjectAnimator.ofFloat(toLayout, "y", y);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        // Each icon's move takes 125 ms.
        animSetXY.setDuration(125);

        // The next icon starts from a posted runnable, so the moves ripple: 10 ms apart when the
        // next icon's old row equals this icon's new row, 70 ms otherwise.
        final int index = to;
        Handler handler = new Handler();
        Runnable r = new Runnable()
            {
            @Override
            public void run()
                {
                // The next icon in the list takes the slot after this one; its row and column are
                // recomputed before it animates.
                final IconLayout layout = icons.get(index + 1);
                layout.entry.position = index + 1;
                layout.row = layout.entry.position / columnCount;
                layout.column = layout.entry.position % columnCount;
                animateShiftUp(layout, layout.row, layout.column, from, index + 1);
                }
            };

        // The chain stops at from - 1 or at the end of the list; with from 5 and to 1, icons 1
        // through 4 are moved.
        if (index+1 < icons.size())
            {
            if (index < from-1 && icons.get(index+1).row == icons.get(index).row)
                handler.postDelayed(r, 10);
            else if (index < from-1)
                handler.postDelayed(r, 70);
            }

        animSetXY.start();
        }

    // Moves the icon into its place and continues with the icon before it.
    private void animateShiftDown(final View toLayout, int row, int column, final int to, final int from)
        {
        IconLayout appLayout = (IconLayout)toLayout;
        int margin = Home.getLayoutMetrics().getMargin(false);
        int x = appLayout.cellWidth * column + margin; // add back in the margins
        int y = appLayout.cellHeight * row + margin;

        // Handle icons that just scrolled off the right.
        int offSetCount = 3;
        if (row > offSetCount)
            {
            x = fragmentWidth + 30;
            y = row - 1;
            y = fragmentHeight * y / columnCount + margin;  // add back in the margins
            }
        ObjectAnimator animX = ObjectAnimator.ofFloat(toLayout, "x", x);
        ObjectAnimator animY = ObjectAnimator.ofFloat(toLayout, "y", y);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        animSetXY.setDuration(125);

        final int index = to;
        Handler handler = new Handler();
        Runnable r = new Runnable()
            {
            @Override
            public void run()
                {
                // The icon before this one in the list takes the slot before it, with row and
                // column recomputed before it animates.
                final IconLayout layout = icons.get(index - 1);
                layout.entry.position = index - 1;
                layout.row = layout.entry.position / columnCount;
                layout.column = layout.entry.position % columnCount;
                animateShiftDown(layout, layout.row, layout.column, index - 1, from);
                }
            };

        // The chain continues while the next index stays above from, so with to 4 and from 1,
        // icons 4, 3 and 2 move; delays are 10 ms within a row and 70 ms across rows.
        if (index-1 > from && icons.get(index-1).row == icons.get(index).row)
            handler.postDelayed(r, 10);
        else if (index-1 > from)
            handler.postDelayed(r, 70);

        animSetXY.start();
        }

    @Override
    public void onAttach(Activity activity)
        {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the application context is set when addDropZones
        // builds its views.
        appContext = activity.getApplicationContext();
        }

    @Override
    public int indexOfIcon(IconLayout layout)
        {
        // Compares by reference, so only this exact view matches; returns -1 when it is not on the
        // page.
        for (int i=0; i<icons.size(); i++)
            {
            if (icons.get(i) == layout) return i;
            }
        return -1;
        }

    public void positionIcon(IconLayout appLayout)
        {
        // Pixel placement is x = column * cellWidth + margin and y = row * cellHeight + margin;
        // for example column 2, row 1 with cells of 120 by 140 and margin 20 gives (260, 160).
        int margin = Home.getLayoutMetrics().getMargin(false);
        int x = appLayout.column * appLayout.cellWidth + margin; // add back in the margins
        int y = margin + appLayout.row * appLayout.cellHeight;

        appLayout.setX(x);
        appLayout.setY(y);
        }

    @Override
    public void startIconDrag(IconLayout row)
        {
        if (app.editMode == true) // are we in rearrange mode?
            {
            // On a compact page whose pager has paging disabled, the dragged view becomes the icon
            // layout four parents above that pager, rather than the pressed icon.
            if (isCompactMode() == true && isDragTarget() == false)
                {
                row = (IconLayout)((IconPageFragment)row.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();
                }

            // Editing is stopped before the drag shadow is built from the view.
            row.stopEditing();

            // The clip data is empty; the dragged icon travels as the drag's local state instead.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(row);

            MyApplication.getInstance().home.setSelectedIcon(row);
            row.startDrag(data, shadowBuilder, row, 0);
            // The original stays in place with its inner wrapper hidden, so only the shadow shows
            // while dragging.
            row.getInnerWrapper().setVisibility(View.INVISIBLE);
            // The dragged icon is kept in IconLayout's static pendingIcon, separate from this
            // fragment's pendingIcon field.
            IconLayout.pendingIcon = row;
            }
        }

    // Adds invisible views along the left and right edges of the page that react to drags.
    public void addDropZones()
        {
        // The left zone keeps the default top-left position; the right one is aligned to the
        // parent's right edge.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Home.getLayoutMetrics().getDropZoneWidth(compactMode), RelativeLayout.LayoutParams.MATCH_PARENT);
        leftDropZone = new View(appContext);
        leftDropZone.setLayoutParams(rlp);
        pageContainer.addView(leftDropZone);

        // One listener instance, bound to this fragment, serves both zones.
        AutoScrollDragListener dragListener = new AutoScrollDragListener();
        dragListener.setFragment(this);
        leftDropZone.setOnDragListener(dragListener);

        RelativeLayout.LayoutParams rightDropLayoutParams = new RelativeLayout.LayoutParams(Home.getLayoutMetrics().getDropZoneWidth(compactMode), RelativeLayout.LayoutParams.MATCH_PARENT);
        rightDropZone = new View(appContext);
        rightDropLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightDropZone.setLayoutParams(rightDropLayoutParams);
        pageContainer.addView(rightDropZone);
        rightDropZone.setOnDragListener(dragListener);
        dropZonesVisible = true;
        }

    // Stops the editing state of every icon on this page.
    public void refreshIcons()
        {
        // Only stops editing; unlike refreshIconState, it does not start it again.
        for (int i=0; i<icons.size(); i++)
            {
            icons.get(i).stopEditing();
            }
        }

    // Zooms the page into the folder icon and fades in the folder title.
    @Override
    public void openFolder(IconLayout layout)
        {
        // Opening again while a folder is already open does nothing.
        if (folderOpen == false)
            {
            folderOpen = true;

            // The icon four places earlier is hidden while the folder is open, and closeFolder
            // shows it again; for example a folder at index 6 hides index 2, and a folder at index
            // 0 to 3 hides nothing.
            int indexOfIcon = icons.indexOf(layout) - 4;
            if (indexOfIcon >= 0)
                icons.get(indexOfIcon).setVisibility(View.GONE);

            MyApplication.getInstance().launcherState.folderOpen = true;
            MyApplication.getInstance().launcherState.openFolderIcon = layout;

            final float folderScaleX, folderScaleY, landingX, landingY;
            float xRef = 0.0f, yRef = 0.0f;
            int scaledWidth;
            TextView label = (TextView)layout.findViewById(R.id.label);

            ViewGroup c = (ViewGroup)layout.findViewById(R.id.icon_container);
            // The folder's container is the first child of the icon's icon_container view.
            openFolderContainer = (IconContainer) c.getChildAt(0);
            openFolderLayout = layout;

            // Keeps track of the open folder's container
            MyApplication.getInstance().launcherState.openFolderContainer = openFolderContainer;

            // Hides the label of the first app on the folder's first page; the folder needs at
            // least one page holding one icon, or the get calls throw.
            TextView t = (TextView) openFolderContainer.adapter.fragments.get(0).getApplications().get(0).findViewById(R.id.label);
            t.setVisibility(View.GONE);

            // Scale the page by the inverse of the folder container's scale.
            scaledWidth = fragmentWidth / columnCount;
            folderScaleX = 1.0f / openFolderContainer.getScaleX();
            folderScaleY = 1.0f / openFolderContainer.getScaleY();

            // To center the open folder, we need to find the center of launcher icon
            xRef = scaledWidth / 2 + layout.getX();
            // The vertical reference is the icon's top plus the cell height minus padding and
            // label height. It is then lifted by the title height (text size, padding and 30
            // pixels) divided by the scale, leaving room for the title above the zoomed folder.
            yRef = layout.getY() + (layout.cellHeight - layout.iconPadding - layout.findViewById(R.id.label).getMeasuredHeight());
            int textHeight = (int)(folderNameEdit.getTextSize() + folderNameEdit.getPaddingTop() + folderNameEdit.getPaddingBottom() + 30.0f);
            yRef -= textHeight / folderScaleY;


            // With the pivot at the top-left corner, scaling by s maps a point p to pageX + p * s,
            // so landingX puts xRef at the horizontal center and landingY puts yRef at the top;
            // for example xRef 300, scale 2 and width 1000 give landingX -100.
            pageContainer.setPivotX(0.0f);
            pageContainer.setPivotY(0.0f);
            landingX = 0 - (xRef) * folderScaleX + pageContainer.getWidth() / 2;
            landingY = 0 -(yRef) * folderScaleY;

            // Regardless of the horizontal index, we position the folder container in the center.
            ObjectAnimator x = ObjectAnimator.ofFloat(pageContainer, "x", landingX);
            ObjectAnimator y = ObjectAnimator.ofFloat(pageContainer, "y", landingY);
            ObjectAnimator sx = ObjectAnimator.ofFloat(pageContainer, "scaleX", folderScaleX);
            ObjectAnimator sy = ObjectAnimator.ofFloat(pageContainer, "scaleY", folderScaleY);

            // Position and scale animate together over 325 ms.
            AnimatorSet s = new AnimatorSet();
            s.playTogether(x, y, sx, sy);
            s.setDuration(325);
            s.addListener(new Animator.AnimatorListener()
                {
                @Override
                public void onAnimationStart(Animator animation)
                    {
                    }

                @Override
                public void onAnimationEnd(Animator animation)
                    {
                    ObjectAnimator labelAnim;
                    // The title is added only when the shared bigFolderContainer is empty, so a
                    // title already shown is not duplicated: the plain label outside rearrange
                    // mode, the editable field in it.
                    if (Home.bigFolderContainer.getChildCount() <= 0)
                        {
                        if (app.editMode == false)
                            {
                            Home.bigFolderContainer.addView(folderTitleView);
                            labelAnim = ObjectAnimator.ofFloat(folderTitleView, "alpha", 0.0f, 1.0f);
                            }
                        else
                            {
                            Home.bigFolderContainer.addView(folderNameEdit);
                            labelAnim = ObjectAnimator.ofFloat(folderNameEdit, "alpha", 0.0f, 1.0f);
                            }

                        // The set's 625 ms duration overrides the animator's own 2000 ms, so the
                        // fade lasts 625 ms.
                        labelAnim.setDuration(2000);
                        AnimatorSet fadeInText = new AnimatorSet();
                        fadeInText.play(labelAnim);
                        fadeInText.setDuration(625);
                        fadeInText.start();
                        }
                    }

                @Override
                public void onAnimationCancel(Animator animation)
                    {
                    }

                @Override
                public void onAnimationRepeat(Animator animation)
                    {
                    }
                });

            // The folder icon's own label stays hidden while the page is zoomed.
            label.setVisibility(View.INVISIBLE);

            // The container is expanded and its inner pager allowed to page before the zoom
            // starts.
            openFolderContainer.expand();

            openFolderContainer.pager.pagingEnabled = true;

            s.start();
            // Both title views take the folder's name, so whichever one is shown matches it.
            folderTitleView.setText(layout.entry.name);
            folderNameEdit.setText(layout.entry.name);
            openFolderContainer.setOpen(true);

            // In rearrange mode the folder is marked as being edited and told which icon it
            // belongs to.
            if (app.editMode == true)
                {
                app.launcherState.setFolderEditing(true);
                openFolderContainer.setFolderIcon(layout);
                }
            app.launcherState.onFolderOpened();
            }
        }

    @Override
    public void closeFolder(final boolean animate)
        {
        // Does nothing unless a folder is open and its container is known.
        if (folderOpen == true && openFolderContainer != null)
            {
            folderOpen = false;
            MyApplication.getInstance().launcherState.folderOpen = false;

            // Shows again the icon that openFolder hid, four places before the folder.
            int indexOfIcon = icons.indexOf(openFolderLayout) - 4;
            if (indexOfIcon >= 0)
                icons.get(indexOfIcon).setVisibility(View.VISIBLE);

            // Returns the page to its unzoomed position and scale over 325 ms.
            ObjectAnimator x = ObjectAnimator.ofFloat(pageContainer, "x", 0);
            ObjectAnimator y = ObjectAnimator.ofFloat(pageContainer, "y", 0);
            ObjectAnimator sx = ObjectAnimator.ofFloat(pageContainer, "scaleX", 1.0f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(pageContainer, "scaleY", 1.0f);

            AnimatorSet s = new AnimatorSet();
            s.playTogether(x, y, sx, sy);
            s.setDuration(325);
            s.addListener(new Animator.AnimatorListener()
                {
                @Override
                public void onAnimationStart(Animator animation)
                    {
                    }

                @Override
                public void onAnimationEnd(Animator animation)
                    {
                    // When the zoom-out ends the container collapses and its pager goes back to
                    // the first page, with animation.
                    openFolderContainer.collapse();
                    openFolderContainer.pager.setCurrentItem(0, true);

                    // With animate set, as removeApp passes for an emptied folder, the folder icon
                    // shrinks away and the icons after it move up; otherwise its frame is shown
                    // again and the open container reference is cleared.
                    if (animate == true)
                        {
                        removeIconAnimated(openFolderLayout);
                        }
                    else
                        {
                        openFolderLayout.iconFrame.setVisibility(View.VISIBLE);
                        openFolderContainer = null;
                        }

                    Home.bigFolderContainer.removeAllViews();
                    }

                @Override
                public void onAnimationCancel(Animator animation)
                    {
                    }

                @Override
                public void onAnimationRepeat(Animator animation)
                    {
                    }
                });

            // The folder icon's label is found two parents above the container.
            TextView label = (TextView)((View)openFolderContainer.getParent().getParent()).findViewById(R.id.label);
            // A non-empty edited name replaces both the folder label and the entry's name; an
            // empty field keeps the old name.
            if (folderNameEdit.getText().length() > 0)
                {
                folderNameEdit.clearComposingText();
                label.setText(folderNameEdit.getText());
                openFolderLayout.entry.name = label.getText().toString();
                }
            label.setVisibility(View.VISIBLE);

            // The inner pager stops paging and the folder preview shows again.
            openFolderContainer.pager.pagingEnabled = false;

            openFolderContainer.previewView.setVisibility(View.VISIBLE);

            openFolderContainer.setOpen(false);

            // In rearrange mode the folder container leaves its editing state as well.
            if (app.editMode == true)
                {
                openFolderContainer.stopEditing();
                app.launcherState.setEditTarget(null, true);
                }

            app.launcherState.onFolderClosed();

            // The title views are removed right away, before the zoom-out starts, and again when
            // it ends.
            Home.bigFolderContainer.removeAllViews();

            s.start();
            }
        }

    // Called when the user fully removes the last icon from the folder.
    public void removeIconAnimated(final IconLayout layout)
        {
        // The shared open container reference is cleared at once, before the 225 ms shrink.
        MyApplication.getInstance().launcherState.openFolderContainer = null;
        ObjectAnimator animX = ObjectAnimator.ofFloat(layout, "scaleX", 0);
        ObjectAnimator animY = ObjectAnimator.ofFloat(layout, "scaleY", 0);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        animSetXY.setDuration(225);


        animSetXY.addListener(new Animator.AnimatorListener()
            {
            @Override
            public void onAnimationStart(Animator animation)
                {

                }

            @Override
            public void onAnimationEnd(Animator animation)
                {
                // Once shrunk, the icon leaves the list and the page, and moveIcon(size, index)
                // walks forward from the gap to the last icon: removing index 1 from five leaves
                // four, and icons 1 to 3 slide into slots 1 to 3.
                int currentIndex = icons.indexOf(layout);
                icons.remove(layout);
                pageContainer.removeView(layout);
                layout.setIconFragment(null);
                layout.setOnDragListener(null);
                moveIcon(icons.size(), currentIndex);
                }

            @Override
            public void onAnimationCancel(Animator animation)
                {
                }

            @Override
            public void onAnimationRepeat(Animator animation)
                {
                }
            });
        animSetXY.start();
        }

    public void refreshIconState()
        {
        for (int i=0; i<icons.size(); i++)
            {
            IconLayout layout = icons.get(i);

            // Does nothing outside rearrange mode; in it, each icon is redrawn and put in its
            // editing state.
            if (app.editMode == true)
                {
                layout.refreshIcon();
                layout.startEditing();
                }
            }
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
        {
        super.onActivityCreated(savedInstanceState);
        }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Application");
        // The menu has one Uninstall item whose id is the pressed view's id.
        menu.add(0, v.getId(), 0, "Uninstall");

        // The package is taken from the first icon whose package name matches the pressed view's
        // view_package tag; with no match it is cleared, so a later selection does nothing.
        for (int i=0; i<icons.size(); i++)
            {
            if (icons.get(i).getPackageName().equals(v.getTag(R.string.view_package)))
                {
                pendingPackageName = icons.get(i).getPackageName();
                return;
                }
            }
        pendingPackageName = null;
        }

    @Override
    public boolean onContextItemSelected(MenuItem item)
        {
        // Any menu item opens the system uninstall screen for the remembered package through a
        // package URI; the item is always reported as handled.
        if (pendingPackageName != null)
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pendingPackageName, null)));
        return true;
        }

    @Override
    public List<IconLayout> getApplications()
        {
        // Returns the live list, not a copy, so callers that change it change this page.
        return icons;
        }

    @Override
    public int getFragmentIndex()
        {
        return fragmentIndex;
        }

    @Override
    public int getFragmentWidth()
        {
        // Width and height are those last computed by updateSizes, and zero before it first runs.
        return fragmentWidth;
        }

    @Override
    public int getFragmentHeight()
        {
        return fragmentHeight;
        }

    @Override
    public boolean acceptsDrops()
        {
        return true;
        }

    @Override
    public boolean isReorderable()
        {
        // Only full pages can be reordered.
        return !compactMode;
        }

    @Override
    public IconLayout createFolder(ArrayList<IconLayout> applications)
        {
        // An existing folder among the icons is returned instead of creating a new one.
        for (IconLayout candidate : applications)
            {
            if (candidate.isFolder() == true)
                return candidate;
            }

        // Otherwise a new folder entry is built with one page, numbered and named from the shared
        // folder count before createIcon raises it: with a count of 2 the folder is named Folder 2
        // and the count becomes 3.
        IconPage page = new IconPage();

        AppEntry data = new AppEntry();
        data.type = AppEntry.TYPE_FOLDER;
        data.number = app.launcherState.folderCount;
        data.name = "Folder " + app.launcherState.folderCount;
        data.pageIndex = fragmentIndex;
        data.folderPages.add(page);
        data.packageName = "none";
        data.activityName = "none";
        data.iconName = "none";
        // The folder takes the first icon's position, while the second icon's position is kept for
        // the shift after insertion.
        data.position = applications.get(0).entry.position;
        // The id is the name followed by Math.random(), so folders that share a name still get
        // different ids unless the random values repeat.
        data.id = data.name + Math.random();

        int foldersPosition = applications.get(1).entry.position;

        int i=0;
        // Each icon is renumbered from 0 on the folder's page 0, its entry added to that page, and
        // the icon removed from the fragment that shows it. On a full page no relayout happens
        // here; on a compact page the removal relayouts at once and the last opened folder
        // container refreshes.
        for (IconLayout layout : applications)
            {
            layout.entry.position = i;
            layout.entry.pageIndex = 0;
            page.entries.add(layout.entry);

            if (layout.getIconFragment().isCompactMode() == false)
                {
                layout.getIconFragment().removeIcon(layout, false, true);
                }
            else
                {
                layout.getIconFragment().removeIcon(layout, true, true);

                if (MyApplication.getInstance().launcherState.openFolderContainer != null)
                    MyApplication.getInstance().launcherState.openFolderContainer.refreshContents(); // refresh the contents of the last opened container.
                }

            i++;
            }

        IconLayout layout = createIcon(data);
        layout.setOnTouchListener(new PressTimerTouchListener());
        // The folder icon is inserted at the first icon's old position.
        addIcon(layout, data.position, false, true);


        // moveIcon(size, foldersPosition) walks forward from the second icon's old slot to the
        // end, closing the gap it left.
        moveIcon(this.icons.size(), foldersPosition);
        layout.refreshIcon();

        return layout;
        }

    @Override
    public int getFragmentSize()
        {
        // The fragment size is the column count, so compact pages are three cells across and full
        // pages four.
        return columnCount;
        }

    @Override
    public boolean isDragTarget()
        {
        // A full page is always a drag target; a compact page only while its pager allows paging.
        return !isCompactMode() || viewPager.pagingEnabled;
        }

    @Override
    public boolean isMovable()
        {
        return canMove;
        }

        /**
         * An EditText that returns false from onDragEvent, so the folder name field does not take
         * part in drags.
         */
        public class FolderNameField extends EditText
            {
            public FolderNameField(Context context)
                {
                super(context);
                }


            @Override
            public boolean onDragEvent(DragEvent event)
                {
                return false;
                }
            }

    @Override
    public boolean isLocked()
        {
        return false;
        }

    // Opens a closed folder, or closes the open one.
    @Override
    public void toggleFolder(IconLayout layout)
        {
        // closeFolder(false) keeps the folder icon and shows its frame again rather than removing
        // it.
        if (folderOpen)
            closeFolder(false);
        else
            openFolder(layout);
        }

    @Override
    public boolean isDock()
        {
        return false;
        }
    }
