/*
 * Keeps camera frames in two ItemCache instances, one for images and one for planes, and calls the
 * FrameObserver lists registered per ServiceKey. Every method that reads or changes a cache takes
 * that cache's own lock object, so image and plane traffic never block each other. register and
 * dispatch choose a list by the key's ordinal (0 to 3); dispatchAll runs the image and plane lists
 * while holding the matching lock. The constructor runs the environment setup once before the
 * manager is used.
 */
package de.valvidex.core.data;

import java.util.ArrayList;
import java.util.List;

import de.valvidex.core.util.EnvironmentSetup;

public class ServiceDataManager implements Runnable {
    /**
     * The classification of the document's front and back, with the frames it was made on.
     */
    public ClassificationData frontClassificationData;
    /**
     * Same role as frontClassificationData, for the back side.
     */
    public ClassificationData backClassificationData;
    /**
     * One observer list per ServiceKey ordinal 0 to 3; these ArrayLists have no lock of their own,
     * so register must not run while dispatch iterates the same list.
     */
    public List<FrameObserver> imageTasks = new ArrayList<>();
    public List<FrameObserver> planeTasks = new ArrayList<>();
    public List<FrameObserver> thirdTasks = new ArrayList<>();
    public List<FrameObserver> fourthTasks = new ArrayList<>();
    public ItemCache imageCache = new ItemCache(3);
    public ItemCache planeCache = new ItemCache(3);
    /**
     * Each lock guards only its own cache; dispatchAll and clearAll take them one after the other
     * and never nest them.
     */
    public Object imageLock = new Object();
    public Object planeLock = new Object();

    public ServiceDataManager() {
        // init runs before apply on every new manager.
        EnvironmentSetup environmentSetup = new EnvironmentSetup();
        environmentSetup.init();
        environmentSetup.apply();
    }

    @Override
    public void run() {
    }

    // Task lists are selected by the ordinal of the service key.
    public void register(ServiceKey type, FrameObserver task) {
        // Ordinals above 3 are ignored without error; dispatch uses the same mapping, so a new key
        // needs a branch in both methods.
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            this.imageTasks.add(task);
        } else if (ordinal == 1) {
            this.planeTasks.add(task);
        } else if (ordinal == 2) {
            this.thirdTasks.add(task);
        } else if (ordinal == 3) {
            this.fourthTasks.add(task);
        }
    }

    /**
     * Takes no lock itself; callers that need the cache held during observer calls go through
     * dispatchAll.
     */
    public final void dispatch(ServiceKey type) {
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            for (FrameObserver f : this.imageTasks) {
                f.processFrame();
            }
        } else if (ordinal == 1) {
            for (FrameObserver f2 : this.planeTasks) {
                f2.processFrame();
            }
        } else if (ordinal == 2) {
            for (FrameObserver f3 : this.thirdTasks) {
                f3.processFrame();
            }
        } else if (ordinal == 3) {
            for (FrameObserver f4 : this.fourthTasks) {
                f4.processFrame();
            }
        }
    }

    /**
     * Only the IMAGE_SERVICE and PLANE_SERVICE lists run here, each under its cache's lock, so no
     * other locked method changes that cache while its observers run; the third and fourth lists
     * run only through dispatch.
     */
    public void dispatchAll() {
        synchronized (this.imageLock) {
            dispatch(ServiceKey.IMAGE_SERVICE);
        }
        synchronized (this.planeLock) {
            dispatch(ServiceKey.PLANE_SERVICE);
        }
    }

    public void clearAll() {
        synchronized (this.imageLock) {
            // Clears the backing items list directly rather than through an ItemCache method.
            this.imageCache.items.clear();
        }
        synchronized (this.planeLock) {
            this.planeCache.items.clear();
        }
    }

    public void storePlane(FrameData data) {
        synchronized (this.planeLock) {
            this.planeCache.add(data);
        }
    }

    public void removePlane(long id) {
        synchronized (this.planeLock) {
            this.planeCache.remove(id);
        }
    }

    // Keeps only the entry with the given id, if it is cached.
    public void selectPlane(long recent) {
        synchronized (this.planeLock) {
            ItemCache cache = this.planeCache;
            // The entry is found before the clear because clearing first would lose it; e.g. with
            // ids 5, 6, 7 cached, selectPlane(6) leaves only 6, while selectPlane(9) leaves all
            // three.
            FrameData recentData = cache.find(recent);
            if (recentData != null) {
                cache.items.clear();
                cache.items.add(recentData);
            }
        }
    }

    public FrameData findPlane(long position) {
        FrameData data;
        synchronized (this.planeLock) {
            data = this.planeCache.find(position);
        }
        // The lock covers only the lookup; once it is released, another thread may remove the
        // entry from the cache while the caller still holds it.
        return data;
    }

    public void storeImage(FrameData image) {
        synchronized (this.imageLock) {
            this.imageCache.add(image);
        }
    }

    public void removeImage(long id) {
        synchronized (this.imageLock) {
            this.imageCache.remove(id);
        }
    }

    // Keeps only the entry with the given id, if it is cached.
    public void selectImage(long non) {
        synchronized (this.imageLock) {
            ItemCache cache = this.imageCache;
            // Same find-then-clear order as selectPlane, applied to the image cache under the
            // image lock.
            FrameData recentData = cache.find(non);
            if (recentData != null) {
                cache.items.clear();
                cache.items.add(recentData);
            }
        }
    }

    public FrameData findImage(long pos) {
        FrameData data;
        synchronized (this.imageLock) {
            data = this.imageCache.find(pos);
        }
        return data;
    }

    public FrameData getImage(boolean timestamp) {
        FrameData b;
        synchronized (this.imageLock) {
            // The flag is passed unchanged to ItemCache.get and the read happens under the image
            // lock.
            b = this.imageCache.get(timestamp);
        }
        return b;
    }

    public void clearImage() {
        synchronized (this.imageLock) {
            this.imageCache.items.clear();
        }
    }

    public FrameData getPlane(boolean timestamp) {
        FrameData b;
        synchronized (this.planeLock) {
            b = this.planeCache.get(timestamp);
        }
        return b;
    }

    public void clearPlane() {
        synchronized (this.planeLock) {
            this.planeCache.items.clear();
        }
    }
}
