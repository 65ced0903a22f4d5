// Stand-in for the e-ink device: answers SurfaceControl.configDisplay as the README says.
package com.test.xu.eink;

import android.util.Log;
import java.lang.invoke.*;
import java.util.*;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.*;
import org.robolectric.util.Function;

public class EinkDeviceRunner extends RobolectricTestRunner {
    public EinkDeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ConfigDisplay());
        return interceptors;
    }

    public static class ConfigDisplay extends Interceptor {
        public ConfigDisplay() {
            super(new MethodRef("android.view.SurfaceControl", "configDisplay"));
        }

        static int configDisplay(int command, int value) {
            String property = "configDisplay." + Integer.toHexString(command) + "." + Integer.toHexString(value);
            int answer = Integer.getInteger(property, 1);
            Log.d("EinkDevice", property + " = " + answer);
            return answer;
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> configDisplay((Integer) params[0], (Integer) params[1]);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ConfigDisplay.class, "configDisplay", type);
        }
    }
}
