/*
 * Stands in for generated code: the data-binding compiler writes this class for each app, and the real
 * DataBindingUtil (databinding-runtime 9.0.0) loads it by this name. Like the generated one, it merges the
 * library's mapper with the app's own (com.belriria.student.DataBinderMapperImpl).
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        addMapper(new com.belriria.student.DataBinderMapperImpl());
    }
}
