/*
 * Builds messages copy-on-write from an immutable default instance. mergeFrom writes parsed bytes
 * into a working instance, buildPartial freezes that instance in place, and build also checks that
 * it is initialized. clone and ensureMutable let a frozen instance be shared until the next write
 * copies it.
 */
package protobuf;

import com.google.android.gms.internal.measurement.zzll;
import com.google.android.gms.internal.measurement.zznj;

import java.io.IOException;

public class MessageBuilder<MessageType extends Message<MessageType, BuilderType>, BuilderType extends MessageBuilder<MessageType, BuilderType>> extends AbstractMessageBuilder<MessageType, BuilderType> {
    public final Message defaultInstance;
    public Message instance;

    public MessageBuilder(MessageType defaultInstance2) {
        this.defaultInstance = defaultInstance2;
        // In this class an isImmutable() result of true marks a writable message, so a default
        // reporting true is rejected, and the working copy comes from dynamicMethod(4).
        boolean isImmutable = defaultInstance2.isImmutable();
        if (!isImmutable) {
            this.instance = (Message) defaultInstance2.dynamicMethod(4);
            return;
        }
        throw new IllegalArgumentException("Default instance must be immutable.");
    }

    @Override
    public final MessageBuilder clone() {
        // The new builder shares the frozen instance and copies it on its next write.
        MessageBuilder builder = (MessageBuilder) this.defaultInstance.dynamicMethod(5);
        builder.instance = buildPartial();
        return builder;
    }

    /**
     * Parses bytes 0 to i of bArr, first swapping a frozen instance for a writable copy.
     */
    public final void mergeFrom(byte[] bArr, int i, ExtensionRegistryLite extensionRegistryLite) {
        if (!this.instance.isImmutable()) {
            ensureMutable();
        }
        try {
            Message message = this.instance;
            Schemas.REGISTRY.schemaFor(message.getClass()).parseFrom(message, bArr, 0, 0 + i, new ParserContext(extensionRegistryLite));
        } catch (zzll e) {
            throw rethrow(e);
        } catch (IndexOutOfBoundsException unused) {
            // An out-of-range read is reported with the same exception type as malformed input,
            // thrown unchecked through rethrow.
            throw rethrow(zzll.d());
        } catch (IOException e2) {
            throw new RuntimeException("Reading from byte array should not throw IOException.", e2);
        }
    }

    public final MessageType build() {
        MessageType buildPartial = buildPartial();
        // A byte of 1 means initialized and 0 means not; any other value asks the schema and then
        // calls dynamicMethod(2).
        byte byteValue = ((Byte) buildPartial.dynamicMethod(1)).byteValue();
        boolean z = true;
        if (byteValue != 1) {
            if (byteValue == 0) {
                z = false;
            } else {
                z = Schemas.REGISTRY.schemaFor(buildPartial.getClass()).isInitialized(buildPartial);
                buildPartial.dynamicMethod(2);
            }
        }
        if (z) {
            return buildPartial;
        }
        throw new zznj();
    }

    public final MessageType buildPartial() {
        if (!this.instance.isImmutable()) {
            return (MessageType) this.instance;
        }
        Message message = this.instance;
        message.getClass();
        Schemas.REGISTRY.schemaFor(message.getClass()).makeImmutable(message);
        message.markImmutable();
        return (MessageType) this.instance;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public final void ensureMutable() {
        if (!this.instance.isImmutable()) {
            // Copies the frozen fields into a fresh instance, so messages already returned by
            // buildPartial are not changed.
            Message message = (Message) this.defaultInstance.dynamicMethod(4);
            Message message2 = this.instance;
            Schemas.REGISTRY.schemaFor(message.getClass()).mergeFrom(message, message2);
            this.instance = message;
        }
    }
}
