/*
 * Overrides only getIdentifier so that a name such as "@drawable/x" is looked up as "drawable/x";
 * every other Resources call keeps the ShadowResources behaviour.
 */
package soltaren.amharic.message;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Android skips a leading '@' in getIdentifier's name; Robolectric's copy of the parser does not. */
@Implements(Resources.class)
public class ShadowResourcesIdentifier extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // @Direct calls the real Resources method and bypasses this shadow, so the call cannot
        // loop back into itself.
        return reflector(ResourcesReflector.class, realResources)
                .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
