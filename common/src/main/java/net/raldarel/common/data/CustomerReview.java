/*
 * Persists one submitted review record: the site, a confirmation string, an outcome and the
 * submission time, identified by a generated id through DBObject.
 */
package net.raldarel.common.data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class CustomerReview implements DBObject, Serializable {
    private static final long serialVersionUID = -2662150540619408954L;

    /**
     * The id is generated on first save and stays 0 until then.
     */
    @Id
    @GeneratedValue
    private long id;
    private String reviewSite;
    private String confirmation;
    private Date dateSubmitted;
    private String reviewOutcome;

    /**
     * Stamps the submission time at construction; when Hibernate loads a row through this
     * constructor, the stored date replaces it because the mapping is on fields.
     */
    public CustomerReview() {
        setDateSubmitted(new Date());
    }

    public void setId (long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getReviewSite() {
        return reviewSite;
    }

    public void setReviewSite(String reviewSite) {
        this.reviewSite = reviewSite;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    public Date getDateSubmitted() {
        return dateSubmitted;
    }

    public void setDateSubmitted(Date dateSubmitted) {
        this.dateSubmitted = dateSubmitted;
    }

    public String getReviewOutcome() {
        return reviewOutcome;
    }

    public void setReviewOutcome(String reviewOutcome) {
        this.reviewOutcome = reviewOutcome;
    }
}
