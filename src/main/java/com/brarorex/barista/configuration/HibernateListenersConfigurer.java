/*
 * Forwards Hibernate's after-commit insert, update and delete notifications to Spring as
 * OrdersUpdatedEvent, for Order entities only. At startup registerListeners unwraps the JPA
 * factory to Hibernate's session factory and appends this bean to the three post-commit listener
 * groups. Hibernate then calls the onPost methods once a transaction has committed, and each one
 * funnels into dispatchApplicationEvent. Changes to other entity types are dropped there, and
 * failed commits publish nothing.
 */
package com.brarorex.barista.configuration;

import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrdersUpdatedEvent;
import com.brarorex.barista.security.BaristaSecurityContext;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManagerFactory;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PostCommitDeleteEventListener;
import org.hibernate.event.spi.PostCommitInsertEventListener;
import org.hibernate.event.spi.PostCommitUpdateEventListener;
import org.hibernate.event.spi.PostDeleteEvent;
import org.hibernate.event.spi.PostInsertEvent;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile({ SupportedProfiles.PROD, SupportedProfiles.DEV })
@Component
public class HibernateListenersConfigurer implements PostCommitInsertEventListener, PostCommitUpdateEventListener, PostCommitDeleteEventListener {
    private final EntityManagerFactory entityManagerFactory;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final BaristaSecurityContext securityContext;

    @Autowired
    public HibernateListenersConfigurer(EntityManagerFactory entityManagerFactory, ApplicationEventPublisher applicationEventPublisher, BaristaSecurityContext securityContext) {
        this.entityManagerFactory = entityManagerFactory;
        this.applicationEventPublisher = applicationEventPublisher;
        this.securityContext = securityContext;
    }

    // Runs after constructor injection, so the factory is ready to unwrap; appendListener adds
    // this bean beside any listeners already in each group rather than replacing them.
    @PostConstruct
    public void registerListeners() {
        final SessionFactoryImplementor sessionFactory = entityManagerFactory.unwrap(SessionFactoryImplementor.class);
        EventListenerRegistry registry = sessionFactory.getServiceRegistry().getService(EventListenerRegistry.class);
        registry.getEventListenerGroup(EventType.POST_COMMIT_INSERT).appendListener(this);
        registry.getEventListenerGroup(EventType.POST_COMMIT_UPDATE).appendListener(this);
        registry.getEventListenerGroup(EventType.POST_COMMIT_DELETE).appendListener(this);
    }

    public void onPostInsert(PostInsertEvent event) {
        dispatchApplicationEvent(event.getEntity(), true);
    }

    public void onPostUpdate(PostUpdateEvent event) {
        dispatchApplicationEvent(event.getEntity(), false);
    }

    public void onPostDelete(PostDeleteEvent event) {
        dispatchApplicationEvent(event.getEntity(), true);
    }

    // A commit that fails publishes no event for any entity.
    public void onPostDeleteCommitFailed(PostDeleteEvent event) {

    }

    public void onPostInsertCommitFailed(PostInsertEvent event) {

    }

    public void onPostUpdateCommitFailed(PostUpdateEvent event) {

    }

    // Returning true makes Hibernate call these listeners for every entity persister, which is why
    // the Order check happens in dispatchApplicationEvent instead.
    public boolean requiresPostCommitHanding(EntityPersister persister) {
        return true;
    }

    // The created flag is true for inserts and deletes and false for updates, and the user's
    // external id is read from securityContext at the moment the event is published.
    private void dispatchApplicationEvent(Object entity, boolean created) {
        if (entity instanceof Order) {
            OrdersUpdatedEvent event = new OrdersUpdatedEvent(securityContext.user().getExternalId(), created);
            applicationEventPublisher.publishEvent(event);
        }
    }
}
