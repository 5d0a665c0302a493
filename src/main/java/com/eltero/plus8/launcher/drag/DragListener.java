package com.eltero.plus8.launcher.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconFragment;
import com.eltero.plus8.launcher.IconLayout;

//global drag event listener
public class DragListener implements View.OnDragListener {

	/**
	 * Shared by all fragments. Set once the icon has been moved during the current hover so later
	 * location events don't move it again. Cleared on start, exit, drop and end.
	 */
	public static boolean dragging = false;
	/**
	 * Computed in handleDragOver and read again by handleDrop, so a drop uses the value from the
	 * last drag-over.
	 */
	int offset;
	boolean active = false;

	//on drag over
	private boolean handleDragOver(View v, DragEvent event) {
		IconLayout finger = MyApplication.getInstance().home.getSelectedIcon();
		IconFragment under = ((IconFragment)v.getTag());
		boolean isDragging = false;
		
		// On a fake page, only folders react to drag-over.
		if (MyApplication.getInstance().home.fakePage && !under.isCompactMode()){
			return true;
		}
		
		if (!under.isDragTarget()){
			MyApplication.getInstance().launcherState.openFolderIcon.getIconFragment().closeFolder(false);
			finger.findViewById(R.id.label).setVisibility(View.VISIBLE);
		}
		
		//no dragging around inside an inactive folder
		if (!under.isCompactMode() || under.isDragTarget()){

			int size;
	
			//get last icon position
			size = under.getFragmentSize();
			int indexOfFinger = under.indexOfIcon(finger);
			
			IconFragment underOld = finger.getIconFragment();
			
			int indexOfBeforeFinger = 0;
			
			//reentering from an open folder
			if (underOld.isCompactMode() && underOld.isDragTarget() && underOld != under && !under.isCompactMode()){
				under.closeFolder(false);		
				isDragging = true;
			}
			else {
				
				//calculate distance from last icon
				offset = Home.getLayoutMetrics().getMargin(false);
				// Position of the last icon's cell: column (n-1)%size, row (n-1)/size. For
				// example, 7 apps with size 4 give column 2, row 1.
				float xOfLastIcon = offset + ((under.getApplications().size()-1) % size)	* under.getFragmentWidth() / size;
				float yOfLastIcon = offset + ((under.getApplications().size()-1) / size)	* under.getFragmentHeight() / size;

				//border under last icon
				if (event.getY() < yOfLastIcon ){
					isDragging = true;
				} else 
				//only right where the last icon is
					if (event.getX() < xOfLastIcon + under.getFragmentWidth()/size
							&& event.getY() < yOfLastIcon + under.getFragmentHeight()/size
							){
					isDragging = true;
					} else {
						
					if (under != underOld)
					{	
						indexOfBeforeFinger = underOld.indexOfIcon(finger);
						
						// Removes the icon from its old fragment first. moveIcon then closes the
						// gap it left.
						underOld.removeIcon(finger, false, true);
						underOld.moveIcon(underOld.getApplications().size(), indexOfBeforeFinger);
					
						finger.entry.pageIndex = under.getFragmentIndex();
											
						finger.setOnDragListener(new DragHandler());
					
						indexOfFinger = under.getApplications().size()-1;
						if (indexOfFinger < 0)
							indexOfFinger = 0;
						
						//open hidden box with old icon
						if (underOld.isCompactMode()){
							MyApplication.getInstance().launcherState.openFolderContainer.open();		
						}
					}
					else {
						under.removeIcon(finger, false, false);
					}
					
					int targetIndex = under.getApplications().size();
					
					if (under != underOld){
				
						//absolute initial shortcut area
						if ((!under.isReorderable()) && !under.isCompactMode()){	

							// In a fragment that is neither the main grid nor a folder, the
							// leftmost quarter of the screen inserts at the front.
							int quarterWidth = (Home.getLayoutMetrics().getWidth()/4);
							if (event.getX() < quarterWidth)
								targetIndex = 0;
						}

						under.addIcon(finger, targetIndex, false, true);
						
						if (finger.isFolder()){
							((IconContainer) finger.containerView.getChildAt(0)).changed = true;
						}
					}
					else
					{
						under.addIcon(finger, targetIndex, false, false);
					}
					
					//animate over old icon
					under.moveIcon(targetIndex, indexOfFinger);

					// Blocks further moves until exit, drop or drag end.
					dragging = true;
				}
			}		
		}
			return isDragging;
	}

	//on drop
	public boolean handleDrop(View v, DragEvent event){
		
		IconFragment under = ((IconFragment)v.getTag());
		int size = under.getFragmentSize();
		IconLayout finger = MyApplication.getInstance().home.getSelectedIcon();

		
		//absolute coordinates for last icon in the grid
		float xOfLastIcon = offset + ((under.getApplications().size()-1) % size) * under.getFragmentWidth() / size;
		float yOfLastIcon = offset + ((under.getApplications().size()-1) / size) * under.getFragmentHeight() / size;

		//drops on or before the last icon
		if ((event.getY() < yOfLastIcon || (event.getX() < xOfLastIcon + under.getFragmentWidth()/size && event.getY() < yOfLastIcon + under.getFragmentHeight()/size))
			) {
			return true;
		}
		else {	
			
			//target animation point is the last icon position
			float frameX = offset + ((under.getApplications().size()-1) % size) * under.getFragmentWidth() / size;
			float frameY = offset + ((under.getApplications().size()-1) / size) * under.getFragmentHeight() / size;
			
			if (under.isDock()){
				int quarterWidth = (Home.getLayoutMetrics().getWidth()/4);
				
				int space;
				int slot;
				// Dock icons are centered in four quarter-width slots. For example, width 1080 gives a
				// quarter width of 270; with 3 apps the space is 135, and slot 1 lands at x 405.
				space = (quarterWidth*4 - (under.getApplications().size())*quarterWidth)/2;
				slot = under.getApplications().indexOf(MyApplication.getInstance().home.getSelectedIcon());
				frameX = slot * quarterWidth + space;
				
				frameY = 0;
				
				IconFragment underOld = finger.getIconFragment();
				int indexOfBeforeFinger = 0;
				int targetIndex = under.getApplications().size();
				
				if (under != underOld){
				
					//old index before moving
					indexOfBeforeFinger = underOld.indexOfIcon(finger);
					int indexOfFinger = under.indexOfIcon(finger);
					//remove icon from old container
					underOld.removeIcon(finger, false, true);
					underOld.moveIcon(underOld.getApplications().size(), indexOfBeforeFinger);
				
					//switch to drop handling animation
					finger.setOnDragListener(new DragHandler());
					
					if (event.getX() < quarterWidth)
						targetIndex = 0;

					//add icon to new container
					under.addIcon(finger, targetIndex, false, true);
					under.moveIcon(targetIndex, indexOfFinger);
					return true;

				}
			} else {
				IconFragment underOld = finger.getIconFragment();
				int indexOfBeforeFinger = 0;
				int targetIndex = under.getApplications().size();
				
				if (under != finger.getIconFragment()){
				
					//old index before moving
					indexOfBeforeFinger = underOld.indexOfIcon(finger);
					int indexOfFinger = under.indexOfIcon(finger);
					//remove icon from old container
					underOld.removeIcon(finger, false, true);
					underOld.moveIcon(underOld.getApplications().size(), indexOfBeforeFinger);
	
					//switch to drop handling animation
					finger.setOnDragListener(new DragHandler());
					if (indexOfFinger < 0){
						indexOfFinger = 0;
					}
					
					//add icon to new container
					under.addIcon(finger, targetIndex, false, true);
					under.moveIcon(targetIndex, indexOfFinger);
					return true;
				}
			}
			
			// The icon jumps to the drop point, then animates to its slot over 175 ms.
			finger.setX(event.getX());
			finger.setY(event.getY());

			ObjectAnimator animX = ObjectAnimator.ofFloat(finger, "x", frameX);
			ObjectAnimator animY = ObjectAnimator.ofFloat(finger, "y", frameY);

			AnimatorSet set = new AnimatorSet();
		    set.playTogether(animX, animY);
		    
		    set.setDuration(175);
		    	
		    set.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}
			});
		    set.start();
			finger.refreshIcon();
		}
		return true;
	}
	

	@Override
	public boolean onDrag(View v, DragEvent event) {
		 
		// Inactive fragments return false, so they ignore the drag.
		if (!((IconFragment)v.getTag()).isDragTarget())
			return false;
		
		//prevent adding folders into others
		if (MyApplication.getInstance().home.getSelectedIcon().isFolder() && !((IconFragment)v.getTag()).isReorderable())
			return true;
		
		switch (event.getAction()) {
	    case DragEvent.ACTION_DRAG_ENTERED:
	    	break;
	    	
		case DragEvent.ACTION_DRAG_EXITED:
		    dragging = false;
		    break;    
		    
		case DragEvent.ACTION_DRAG_STARTED: 
			dragging = false;
			break;
		
		case DragEvent.ACTION_DRAG_LOCATION:
			if (!dragging)
				handleDragOver(v, event);
			return true;
		
		case DragEvent.ACTION_DROP: 
			// A drop with no prior move runs the drag-over placement before the drop handling.
			if (!dragging)
				handleDragOver(v, event);
			handleDrop(v, event);
			dragging = false;   
	        break; 
	        
	    case DragEvent.ACTION_DRAG_ENDED: 
	        dragging = false;				
	        break; 
	        
	    default: 
	        break; 
	    }

	
	
	return true;
	}

	
}
