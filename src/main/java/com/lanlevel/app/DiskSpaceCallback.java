/*
 * Handles a disk space update: it reads free external and internal bytes from SysInfo, sets the
 * manager's video and cache space flags from the external figure, and reports each shortfall to
 * the manager's error listener if one is set.
 */
package com.lanlevel.app;

import com.lanlevel.app.service.SysInfo;
import com.lanlevel.app.service.SysInfoListener;

/**
 * Disk space check callback.
 */
class DiskSpaceCallback implements SysInfoListener {
	
	final LanlevelManager manager;
	
	DiskSpaceCallback(LanlevelManager manager) {
		this.manager=manager;
	}
	
	@Override
	public void onUpdate() {
		
		// One external reading feeds both external checks, so the video and cache flags come from
		// the same value.
		long extSpace = SysInfo.getInstance().getExternalFree();
		long inSpace = SysInfo.getInstance().getInternalFree();
		
		// 500 MB
		if(extSpace<StorageConfig.VIDEO_MIN_FREE_BYTES){
			manager.enoughSpaceForVideo = false;
			if (manager.errorListener != null ){
				manager.errorListener.onError(ErrorType.NO_EXTERNAL_DISKS_PACE, "Error: External storage space insufficient for video recording.");
			}
		} else {
			manager.enoughSpaceForVideo = true;
		}
		
		// 400 MB
		if(extSpace<StorageConfig.RESERVED_BYTES){
			manager.enoughSpaceForCache = false;
			if (manager.errorListener != null ){
				manager.errorListener.onError(ErrorType.NO_EXTERNAL_DISKS_PACE, "Error: External storage space insufficient for report cashing.");
			}
		} else {
			manager.enoughSpaceForCache = true;
		}
		
		// 400 MB
		if(inSpace<StorageConfig.MIN_FREE_BYTES){
			// An internal shortfall only raises an error; no manager flag is changed for it.
			if (manager.errorListener != null ){
				manager.errorListener.onError(ErrorType.NO_INTERNAL_DISK_SPACE, "Error: Internal storage space insufficient for library.");
			}
		}
	}
}
