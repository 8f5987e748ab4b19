/*
 * Routes one event class to a list of email generators and sends each generator's message through
 * Defaults.sendEmail, using SMTP settings from ProxyServer.config. For each generator, handleEvent
 * first injects the event by reflection and skips that generator if this fails. When sendEmail
 * returns false, the failure is logged with the generator's display name and recipient.
 */
package wc.utils.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.Defaults;
import unnamed.ProxyServer;

import wc.utils.logging.logging;

/**
 * WCEventHandler that listens for events and then uses the WCEmailEventGeneratorInterfaces
 * associated with the specific WCEvent object to mail off notifications to the
 * admin.
 */
public class WCEmailEventHandler<T extends WCEvent> implements WCEventHandler<T> {

    /**
     * Serves both as the routing class returned by getInterestedEventClass and as the exact
     * parameter type looked up for setEvent, so it must match the generator's declared setEvent
     * parameter.
     */
    private Class<? extends WCEvent> clazz;
    private Collection<WCEmailEventGeneratorInterface<T>> emailInterfaces;

    @Override
    public void handleEvent(WCEvent event) {
        Defaults helper = new Defaults();
        for (WCEmailEventGeneratorInterface emailInterface : this.emailInterfaces) {
            if (trySetEvent(emailInterface, event)) {
                if (!helper.sendEmail(ProxyServer.config.getSmtpSettings(),
                        emailInterface.getFromAddress(),
                        emailInterface.getToAddress(),
                        emailInterface.getSubject(),
                        emailInterface.getBody(),
                        emailInterface.getAttachment())) {
                    
                    logging.getInstance().eventError("System", CURRENT_CLASS_NAME, "Unable to send " + emailInterface.getDisplayName() 
                            + " email to: " + emailInterface.getToAddress());
                }
            }
        }
    }

    @Override
    public Class<? extends WCEvent> getEventClass() {
        // WCEventThread looks up handleEvent using this class as the parameter type, which matches
        // the handleEvent(WCEvent) declared here.
        return WCEvent.class;
    }

    @Override
    public Class<? extends WCEvent> getInterestedEventClass() {
        return this.clazz;
    }

    private boolean trySetEvent(WCEmailEventGeneratorInterface<T> emailInterface, WCEvent event) {
        boolean success = false;
        try {
            // getDeclaredMethod needs an exact parameter-type match among the methods the
            // generator class itself declares. On a mismatch it throws, the exception is logged,
            // and the method returns false, so no email is sent.
            Method method = emailInterface.getClass().getDeclaredMethod("setEvent", this.clazz);
            if (null != method) {
                method.invoke(emailInterface, event);
                success = true;
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "trySetEvent", e);
            }
        }
        return success;
    }

    public WCEmailEventHandler(Class<? extends WCEvent> interestedClazz,
            Collection<WCEmailEventGeneratorInterface<T>> emailInterfaces) {

        this.clazz = interestedClazz;
        // The collection is copied into a new list, so later changes to the caller's collection
        // don't affect which generators run.
        this.emailInterfaces = new ArrayList<WCEmailEventGeneratorInterface<T>>(emailInterfaces);
    }

    public WCEmailEventHandler(Class<? extends WCEvent> interestedClazz,
            WCEmailEventGeneratorInterface<T> emailInterface) {

        this.clazz = interestedClazz;
        this.emailInterfaces = new ArrayList<WCEmailEventGeneratorInterface<T>>(2);
        this.emailInterfaces.add(emailInterface);
    }
    private static final String CURRENT_CLASS_NAME = WCEmailEventHandler.class.getSimpleName();
}
