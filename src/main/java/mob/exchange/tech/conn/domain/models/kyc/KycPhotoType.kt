package mob.exchange.tech.conn.domain.models.kyc

/** The identity step's photos: the user's face, an identity document, a proof of address. */
enum class KycPhotoType { SELFIE, IDENTITY, ADDRESS }
