/*
 * Keeps a stack of MagicFingerFilter objects so each new particle track goes to the newest filter
 * when that filter accepts it, and a new filter is started when it does not. pop undoes through
 * the newest filter and drops that filter from the stack once its own pop returns a result.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;

import java.util.ArrayDeque;

import org.cynefen.lib.filter.gpu.magicfinger.MagicFingerFilter;

public class MagicFilterGroup {
  private ArrayDeque<MagicFingerFilter> mFilterArrayDeque;

  public MagicFilterGroup(){
    mFilterArrayDeque = new ArrayDeque<>();
  }

  // returns the newly created filter, or null when the track joined the last filter
  public MagicFingerFilter push(Context context ,ParticleTrack track){
    // Tracks that fail the check are ignored and give null.
    if (ParticleTrack.check(track)){
      MagicFingerFilter filter = mFilterArrayDeque.peekLast();
      MagicFingerFilter addFilter = null;
      if (filter != null){
        if (filter.addParticleTrack(track)){
          addFilter = filter;
        }
      }
      if (addFilter == null) {
        // A rejected track starts a new filter built from its base bean, and that filter becomes
        // the one later tracks try first.
        addFilter = new MagicFingerFilter(context, track.getBaseMagicBean());
        addFilter.addParticleTrack(track);
        mFilterArrayDeque.add(addFilter);
        return addFilter;
      }
    }
    return null;
  }

  public MagicFingerFilter pop(){
    MagicFingerFilter filter = mFilterArrayDeque.peekLast();
    if (filter == null) return null;
    MagicFingerFilter popFilter = filter.pop();
    if (popFilter != null) {
      mFilterArrayDeque.removeLast();
    }
    return popFilter;
  }
}
