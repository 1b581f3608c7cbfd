package com.galvonex.commons.persistence.query;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.persistence.Column;

import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * An extension of {@code BeanPropertyRowMapper} that supports mapping {@code @Column} annotation columns to entity properties.
 *
 * @see BeanPropertyRowMapper
 */
public class EntityPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {
    /**
     * Create a new {@code EntityPropertyRowMapper} for bean-style configuration.
     *
     * @see #setMappedClass
     * @see #setCheckFullyPopulated
     */
    public EntityPropertyRowMapper() {
    }

    /**
     * Create a new {@code EntityPropertyRowMapper}, accepting unpopulated properties in the target bean.
     *
     * @param mappedClass the class that each row should be mapped to
     */
    public EntityPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
    }

    /**
     * Create a new {@code EntityPropertyRowMapper}.
     *
     * @param mappedClass         the class that each row should be mapped to
     * @param checkFullyPopulated whether we're strictly validating that all bean properties have been mapped from corresponding database fields
     */
    public EntityPropertyRowMapper(Class<T> mappedClass, boolean checkFullyPopulated) {
        super(mappedClass, checkFullyPopulated);
    }

    /**
     * Re-implements the parent's initialization through reflection on the parent's fields, mapping
     * {@code @Column} annotated fields first and falling back to plain bean property mapping.
     *
     * @param mappedClass the class that each row should be mapped to
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    protected void initialize(Class<T> mappedClass) {
        // The parent's initialize is replaced, so its three private fields must be set here before
        // any mapping.
        setFieldValue("mappedClass", mappedClass);
        setFieldValue("mappedFields", new HashMap<>());
        setFieldValue("mappedProperties", new HashSet<>());
        // Each property is tried as @Column first and as a plain bean property only if that did
        // not map it. An annotated property is therefore found only by its column name, not by its
        // property name.
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(mappedClass)) {
            mapAnnotated(mappedClass, pd);
            Set<String> mappedProperties = getFieldValue("mappedProperties");
            if (!mappedProperties.contains(pd.getName())) {
                mapBeanProperty(pd);
            }
        }
    }

    /**
     * Properties without a setter are skipped. Any reflection failure is rethrown with the class
     * and property in the message.
     */
    private void mapAnnotated(Class<T> mappedClass, PropertyDescriptor pd) {
        try {
            // Check method access
            if (pd.getWriteMethod() != null) {
                // Find field
                AtomicReference<Field> fieldRef = new AtomicReference<>();
                // ReflectionUtils walks the class and then its superclasses, and every match
                // overwrites fieldRef. If both declare a field with this name, the superclass
                // field's annotation is the one used.
                ReflectionUtils.doWithFields(mappedClass, new ReflectionUtils.FieldCallback() {
                    @Override
                    public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
                        fieldRef.set(field);
                    }
                }, new ReflectionUtils.FieldFilter() {
                    @Override
                    public boolean matches(Field field) {
                        return field.getName().equals(pd.getName());
                    }
                });

                if (fieldRef.get() != null) {
                    // Map annotated fields
                    Column columnAnnotation = fieldRef.get().getAnnotation(Column.class);

                    // A @Column with no name, or only blanks, falls through to plain bean property
                    // mapping.
                    if (columnAnnotation != null && StringUtils.hasText(columnAnnotation.name())) {
                        Map<String, PropertyDescriptor> mappedFields = getFieldValue("mappedFields");
                        Set<String> mappedProperties = getFieldValue("mappedProperties");
                        // The key is the lowercased column name, e.g. USER_ID becomes user_id. A
                        // later property with the same key replaces the earlier one.
                        mappedFields.put(lowerCaseName(columnAnnotation.name()), pd);
                        mappedProperties.add(pd.getName());
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(String.format("Failed to map annotation on %s to properties %s.", mappedClass, pd), e);
        }
    }

    private void mapBeanProperty(PropertyDescriptor pd) {
        if (pd.getWriteMethod() != null) {
            Map<String, PropertyDescriptor> mappedFields = getFieldValue("mappedFields");
            Set<String> mappedProperties = getFieldValue("mappedProperties");
            // Example: property userId gets keys userid and user_id. Property name gets only name,
            // since both forms are equal.
            mappedFields.put(pd.getName().toLowerCase(), pd);
            String underscoredName = underscoreName(pd.getName());
            if (!pd.getName().toLowerCase().equals(underscoredName)) {
                mappedFields.put(underscoredName, pd);
            }
            mappedProperties.add(pd.getName());
        }
    }

    /**
     * The field must be declared by the direct superclass of the runtime class. A missing field
     * surfaces as a RuntimeException.
     */
    private void setFieldValue(String fieldName, Object value) {
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <E> E getFieldValue(String fieldName) {
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (E) field.get(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
