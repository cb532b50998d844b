/*
 * Returns a registrar's components in their original order, rebuilding each named one with a
 * TracedComponentFactory in its factory slot; unnamed components pass through unchanged.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import x9.c_2;
import x9.g_2;

public final class TracingComponentRegistrar implements g_2 {
    @Override
    public final List<c_2<?>> b(ComponentRegistrar registrar) {

        ArrayList<c_2<?>> componentsList = new ArrayList<>();

        for (c_2<?> component : registrar.getComponents()) {
            String name = component.a;

            if (name != null) {
                // The wrapper keeps the original component, so its d calls the old factory rather
                // than itself.
                TracedComponentFactory factory = new TracedComponentFactory(name, component);
                component = new c_2<>(name, component.b, component.c, component.d, component.e, factory, component.g);
            }
            componentsList.add(component);
        }

        return componentsList;
    }

}
