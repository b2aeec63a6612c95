/*
 * Picks network timeouts from the certificates a server presented. If any certificate's issuer or
 * subject name contains the text in zscalerId, ignoring case, every timeout becomes two minutes.
 * Otherwise the settings from NetworkSettings.getDefault() apply. The choice is made once in the
 * constructor, and createNetworkSettings hands back that same object on every call.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class NetworkSettingsFactory
{
    @Nonnull
    private final NetworkSettings networkSettings;

    public NetworkSettingsFactory(@Nonnull final Collection<Certificate> peerCertificates)
    {
        Preconditions.checkNotNull(peerCertificates, "peerCertificates cannot be null");

        // anyMatch stops at the first matching certificate. An empty collection matches nothing
        // and so yields the defaults.
        if (peerCertificates.stream().anyMatch(this::isZscaler)) {
            // 2 * 60 * 1000 = 120000 milliseconds, which is two minutes, used for each of the
            // three timeouts.
            final int connectTimeoutMillis = 2 * 60 * 1000;
            final int readTimeoutMillis = 2 * 60 * 1000;
            final int writeTimeoutMillis = 2 * 60 * 1000;
            networkSettings = new NetworkSettings(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        } else {
            networkSettings = NetworkSettings.getDefault();
        }
    }

    @Nonnull
    public NetworkSettings createNetworkSettings()
    {
        // Returns the instance fixed in the constructor rather than building a new one, so all
        // callers share it.
        return networkSettings;
    }

    /**
     * Checks if the certificate is related to Zscaler.
     *
     * @param certificate the certificate
     * @return true if related to Zscaler, false otherwise
     */
    private boolean isZscaler(@Nonnull final Certificate certificate)
    {
        Preconditions.checkNotNull(certificate, "certificate cannot be null");

        // Only X.509 certificates expose issuer and subject names here, so any other certificate
        // type counts as no match.
        if (!(certificate instanceof X509Certificate)) {
            return false;
        }

        final X509Certificate x509Certificate = (X509Certificate) certificate;

        final String zscalerId = "zscaler";

        // Either name matching is enough; the issuer is tried first and the subject only if it
        // fails.
        if (nameContains(x509Certificate.getIssuerDN(), zscalerId)) {
            return true;
        }

        if (nameContains(x509Certificate.getSubjectDN(), zscalerId)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the search string is found in the principal's name.
     *
     * @param principal the principal
     * @param searchString the search string
     * @return true if found, false otherwise
     */
    private boolean nameContains(@Nullable final Principal principal, @Nonnull final String searchString)
    {
        Preconditions2.checkNotBlank(searchString, "searchString cannot be blank");

        // A missing principal counts as no match rather than an error.
        if (principal == null) {
            return false;
        }

        final String name = principal.getName();

        // containsIgnoreCase returns false for a null name, so a principal without a name also
        // counts as no match.
        return StringUtils.containsIgnoreCase(name, searchString);
    }
}
