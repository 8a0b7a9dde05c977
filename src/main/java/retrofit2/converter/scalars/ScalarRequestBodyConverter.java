package retrofit2.converter.scalars;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

/**
 * Converter which uses {@code String.valueOf()} to convert a value to a plain text body.
 */
final class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final ScalarRequestBodyConverter<Object> INSTANCE = new ScalarRequestBodyConverter<>();
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    private ScalarRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(final T value) throws IOException {
        // One shared instance serves all types because it holds no state; a null value becomes the
        // text "null".
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
