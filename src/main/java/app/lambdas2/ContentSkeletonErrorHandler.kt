/*
 * On any error, it starts a new skeleton load in the view model's scope without waiting; the error
 * itself is not read.
 */
package app.lambdas2

import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.launch

class ContentSkeletonErrorHandler(private val viewModel: LearnViewModelImpl) {

    suspend fun invoke(error: Throwable) {
        viewModel.viewModelScope.launch {
            ContentSkeletonLoad(viewModel).invoke()
        }
    }
}
