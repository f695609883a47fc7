// Stand-in for the SmartFox 2X client IEventListener (sfs2x.client.core): receives the events of a SmartFox client.
package sfs2x.client.core;

public interface IEventListener {
    void dispatch(BaseEvent event);
}
