/*
 * Keeps a list of advert slots and fans repository change events out to them. While resumed, the
 * repository listener calls refresh on every slot; pause unregisters it and pauses the slots, and
 * releaseAll releases and forgets them.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.data.advert.AdvertRepository;

import java.util.ArrayList;
import java.util.List;

public class AdvertManager {
	private List<AdvertHost> slots;
	AdvertRepository.RepositoryListener repositoryListener = new AdvertRepository.RepositoryListener() {
		@Override
		public void onChanged() {
			notifySlots();
		}
	};

	private void notifySlots() {
		for (int i = 0; i < slots.size(); i++) {
			AdvertHost o = slots.get(i);
			o.refresh();
		}
	}

	public AdvertManager() {
		slots = new ArrayList<AdvertHost>();
	}

	public void setPaused(boolean paused) {
		if (paused) {
			pause();
		} else {
			resume();
		}
	}

	public void removeSlot(AdvertHost host) {
		if (slots.contains(host)) {
			slots.remove(host);
		}
	}

	public void resume() {
		AdvertRepository.getInstance().addListener(repositoryListener);
		for (int i = 0; i < slots.size(); i++) {
			AdvertHost o = slots.get(i);
			o.attach();
			// A suspended AdvertView is still attached but skips the refresh here.
			if (o instanceof AdvertView) {
				boolean b = ((AdvertView) o).suspended;
				if (!b)
					o.refresh();
			} else {
				o.refresh();
			}
		}
	}

	public void addSlot(AdvertHost host) {
		if (!slots.contains(host)) {
			slots.add(host);
			// Adding a slot also registers the listener, so a slot added while paused starts
			// receiving change events.
			AdvertRepository.getInstance().addListener(repositoryListener);
		}
	}

	public void pause() {
		AdvertRepository.getInstance().removeListener(repositoryListener);
		for (int i = 0; i < slots.size(); i++) {
			AdvertHost o = slots.get(i);
			o.pause();
		}
	}

	public void releaseAll() {
		for (int i = 0; i < slots.size(); i++) {
			AdvertHost o = slots.get(i);
			o.release();
		}
		slots.clear();
	}
}
