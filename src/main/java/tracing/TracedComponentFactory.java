/*
 * Each d call opens a section named after the component, delegates to the wrapped component's own
 * factory f, and closes the section in finally, so begin and end stay paired even when creation
 * throws.
 */
package tracing;

import android.os.Trace;

import x9.c_2;
import x9.f;
import x9.t_2;

// Wraps a component's factory so that creating it runs inside a trace section.
public final class TracedComponentFactory implements f {
    public final String traceName;
    public final c_2 component;

    @Override
    public final Object d(t_2 container) {
        String name = traceName;
        c_2 component = this.component;
        try {
            Trace.beginSection(name);
            return component.f.d(container);
        } finally {
            Trace.endSection();
        }
    }

    public TracedComponentFactory(String traceName, c_2 component) {
        this.traceName = traceName;
        this.component = component;
    }
}
