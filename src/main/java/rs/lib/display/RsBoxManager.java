/*
 * Collects invalidated boxes and validates them in one deferred pass. Each pass takes the pending
 * set, climbs from one of its boxes to the topmost RsBox ancestor and validates that whole
 * subtree, parents first. Every box it reaches is removed from the set, and the pass repeats until
 * the set is empty. Boxes invalidated during the pass go into a new set and trigger a new deferred
 * run.
 */
package rs.lib.display;

import java.util.HashSet;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.thread.DeferredAction;

public class RsBoxManager {
    HashSet myInvalidBoxes;
    private DeferredAction myValidateAction;
    private Runnable validateAllBoxes = new Runnable() {
        @Override
        public void run() {
            if(myInvalidBoxes == null) {
                return;
            }
            HashSet invalidRoots = myInvalidBoxes;
            // Swapping in null first means invalidate calls made during validation start a new set
            // instead of changing the one being iterated.
            myInvalidBoxes = null;
            // The pass gives up after 100 subtrees, logging a stack trace after 20 and an error
            // after 100; boxes still in the set are dropped, not queued again.
            int count = 100;
            do {
                if(invalidRoots.isEmpty()) {
                    return;
                }
                RsBox singleBoxRoot = (RsBox)invalidRoots.iterator().next();
                invalidRoots.remove(singleBoxRoot);
                // Validating from the top keeps parents laid out before their children.
                RsBox trueBoxRoot = findRootBox(singleBoxRoot);
                validateBoxTree(invalidRoots, trueBoxRoot);
                count--;
                if(count == 80) {
                    D.severeStackTrace("RsBoxManager.validateAllControls(), too many iterations, count=" + (100 - count));
                }
            } while(count != 0);
            D.severe("StarlingBox.validateAllBoxes(), infinite loop, after " + 100 + " attempts, terminated");
        }
    };

    final RsBox findRootBox(RsBox box) {
        DisplayObjectContainer parent = box;
        RsBox trueRoot = box;
        // Example: box C inside B inside A, with A under a plain container: climbing gives B, then
        // A, then stops and returns A.
        while(parent != null) {
            parent = parent.parent;
            if(parent instanceof RsBox) {
                trueRoot = (RsBox)parent;
            } else {
                break;
            }
        }
        return trueRoot;
    }

    final void validateBoxTree(HashSet set, RsBox rootBox) {
        set.remove(rootBox);
        long measureStartTime = System.currentTimeMillis();
        // A hidden or disposed box stops the walk for its whole subtree; its descendants still in
        // the set are later taken out one by one without being validated.
        if(!rootBox.myIsDisposed && rootBox.myIsContentVisible) {
            rootBox.validate();
            int childCount = rootBox.children.size();
            for(int childInd = 0; childInd < childCount; ++childInd) {
                DisplayObject child = rootBox.getChildAt(childInd);
                if(child instanceof RsBox) {
                    validateBoxTree(set, (RsBox)child);
                }
            }
        }
    }

    public void invalidateBox(RsBox box) {
        // Both the action and the set are created on demand; the set is rebuilt after each pass
        // takes it.
        if(myValidateAction == null) {
            myValidateAction = new DeferredAction(validateAllBoxes, "RsBoxManager.validateAllBoxes()");
        }
        if(myInvalidBoxes == null) {
            myInvalidBoxes = new HashSet();
        }
        myInvalidBoxes.add(box);
        myValidateAction.invalidate();
    }
}
