package com.ibm.esa.transmit.ecc;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;

/**
 * This interface is used by the ProfileFactory to:
 * <ol>
 * <li>Retrieve the correct {@link CredentialHandle} for an ECC call
 * <li>To enroll a {@link ProfileContext} using the current ECC enrollment/registration mechanism
 * </ol>
 */
public interface IEnrollSystem {

    /**
     * Implementers inherit this shared notice. ProfileFactory calls getCredential on each
     * requesting thread while it builds an enrollment job, and it lets up to 100 such jobs hold
     * distinct slot rules at once. Implementations should therefore expect getCredential, enroll
     * and isEnrolled to be reached from several threads concurrently.
     */
    public static final String copyright = Copyright.copyright;

    /**
     * Enroll the {@link ProfileContext} with the current ECC enrollment/registration mechanism.
     * This method must be implemented with consideration for the problem of running enrollment
     * for multiple systems simultaneously.
     * 
     * @param systemId
     * the id of the system to enroll
     * @param ch
     * the credential handle of the system
     * @param profile
     * the profile to enroll
     * @return
     * the enrolled profile
     * @throws Exception
     * if the enrollment fails
     */
    public ProfileContext enroll(final String systemId, final CredentialHandle ch, final ProfileContext profile) throws Exception;

    /**
     * This method will be used to translate a systemId into a {@link CredentialHandle}
     * 
     * @param systemId
     * The suggested name for the credential handle
     * @return
     * The credential handle associated with the systemId
     */
    public CredentialHandle getCredential(final String systemId);

    /**
     * Determines if the given {@link ProfileContext} is registered
     * 
     * @param profile
     * the profile to check
     * @param systemId
     * the id of the system the profile belongs to
     * @throws ECCException
     * if the registration state cannot be determined
     */
    public boolean isEnrolled(ProfileContext profile, String systemId) throws ECCException;

}
