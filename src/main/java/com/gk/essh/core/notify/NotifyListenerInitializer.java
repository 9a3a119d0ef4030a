/*
 * Spring listener that calls registListener on the configured factory the first time any
 * application event arrives. The flag is static, so later events, and other instances in the same
 * class loader, skip registration; the factory must be set before the first event.
 */
package com.gk.essh.core.notify;

import com.gk.essh.core.notify.register.IRegisterFactory;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class NotifyListenerInitializer implements ApplicationListener<ApplicationEvent> {
    private static boolean init = false;
    private IRegisterFactory registerFactory;

    public void onApplicationEvent(ApplicationEvent event) {
        if (init) {
            return;
        }
        this.getRegisterFactory().registListener();
        init = true;
    }

    public IRegisterFactory getRegisterFactory() {
        return registerFactory;
    }

    public void setRegisterFactory(IRegisterFactory registerFactory) {
        this.registerFactory = registerFactory;
    }
}
