/*
 * Spring Data repository for comments. Its derived queries list an order's comments newest first,
 * optionally filtered by the internal flag, and delete all comments of an order.
 */
package com.brarorex.barista.domain.comment;

import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CommentRepository extends JpaRepository<Comment, Long> {

    List<Comment> findByOrderIdOrderBySubmittedDesc(long orderId);

    List<Comment> findByOrderIdAndInternalOrderBySubmittedDesc(long orderId, boolean internal);

    void deleteByOrderId(long orderId);

    /**
     * Finds comments with the same order and internal flag that were submitted strictly before the
     * given comment, newest first. SpEL reads these values from the comment passed in. The
     * Pageable limits the result, so a page size of 1 returns only the immediately preceding
     * comment.
     */
    @Query("select c " +
            "from Comment c " +
            "where c.internal = :#{#comment.internal} " +
            "and c.order = :#{#comment.order} " +
            "and c.submitted < :#{#comment.submitted} " +
            "order by c.submitted desc")
    List<Comment> findPrevious(@Param("comment") Comment comment, Pageable pageable);

    @Modifying
    @Query("update Comment c set c.emailNotificationStatus = :status where c.id = :id")
    void updateEmailNotificationStatus(@Param("id") long id, @Param("status") EmailNotificationStatus status);
}
