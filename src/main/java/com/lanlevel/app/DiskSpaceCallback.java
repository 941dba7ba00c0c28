package com.lanlevel.app;

import com.lanlevel.app.service.SysInfo;
import com.lanlevel.app.service.SysInfoListener;

/**
 * Disk space check callback.
 */
class DiskSpaceCallback implements SysInfoListener {
	
	final LanlevelManager manager;
	
	DiskSpaceCallback(LanlevelManager manager2) {
		this.manager=manager2;
	}
	
	@Override
	public void onUpdate() {
		ErrorListener l;
		
		long extSpace = SysInfo.getInstance().getExternalFree();
		long inSpace = SysInfo.getInstance().getInternalFree();
		
		// 500 MB
		if(extSpace<524288000L){
			manager.enoughSpaceForVideo = false;
			if (manager.errorListener != null ){
				l = manager.errorListener;
				l.onError(ErrorType.NO_EXTERNAL_DISKS_PACE, "Error: External storage space insufficient for video recording.");
			}
		} else {
			manager.enoughSpaceForVideo = true;
		}
		
		// 400 MB
		if(extSpace<419430400L){
			manager.enoughSpaceForCache = false;
			if (manager.errorListener != null ){
				l = manager.errorListener;
				l.onError(ErrorType.NO_EXTERNAL_DISKS_PACE, "Error: External storage space insufficient for report cashing.");
			}
		} else {
			manager.enoughSpaceForCache = true;
		}
		
		// 400 MB
		if(inSpace<419430400L){
			if (manager.errorListener != null ){
				l = manager.errorListener;
				l.onError(ErrorType.NO_INTERNAL_DISK_SPACE, "Error: Internal storage space insufficient for library.");
			}
		}
	}
}
